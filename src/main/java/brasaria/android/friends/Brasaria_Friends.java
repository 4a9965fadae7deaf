/*
 * Exposes the friend, leaderboard and nickname requests as one singleton facade that checks
 * arguments, forwards each request to Brasaria_Friends_Util and turns its two-way JSON callback
 * into the string-based BrasariaFriendsListener. The caller's own palmId sits in a static field
 * that getInstance refreshes from the user's returned JSON, so getInstance has to run after that
 * user info is filled for the id to be sent. Each request method follows the same path: check
 * inputs, hand an anonymous Util.Listener to the matching Util call, and on success pass either
 * the whole reply or one named field of it to the caller.
 */
package brasaria.android.friends;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Friends {
	/**
	 * Created eagerly; the object holds no per-instance state, all shared data is static.
	 */
	private static Brasaria_Friends mBrasaria_Friends = new Brasaria_Friends();
	/**
	 * Shared by every request; stays null until user JSON with a palmId is seen, and keeps its
	 * last value when a later read finds no user JSON.
	 */
	private static String palmId=null;
	private Brasaria_Friends(){
	}
	public static Brasaria_Friends getInstance() {
		try {
			// With no returned user JSON the previous palmId is reused; JSON without a palmId key
			// makes getString throw JSONException, which is printed and leaves palmId unchanged.
			if (Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson()!=null) {
				palmId=Brasaria_Entry_Model.getInstance().userInfo
						.getUserReturnJson().getString("palmId");
			}
			Logs.i("info", "palmId="+palmId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mBrasaria_Friends;
	}
	/**
	 * 好友搜索
	 * @param mContext
	 * @param friendsListener 回调接口
	 * @param searchPalmId 查询用户的palmId
	 */
	public void Brasaria_FriendLookUp(Context mContext,
			final BrasariaFriendsListener friendsListener,String searchPalmId) {
	
		// Checks run in order: a null context returns at once, a null listener only logs and,
		// because the request sits in the final else, nothing is sent and no callback fires, and
		// an empty or null searchPalmId returns too.
		if (mContext==null) {
			Logs.i("info", " mContext is null!");
			return;
		} else if (friendsListener==null) {
			Logs.i("info", "friendsListener is null!");
		} else if (TextUtils.isEmpty(searchPalmId)) {
			Logs.i("info", "friendsListener is searchPalmId!");
			return;
		}else {
			Brasaria_Friends_Util.getInstance(mContext)
			.getFriendData(new Brasaria_Friends_Util.Listener() {
				// Failure path: a server reply is passed on as JSON text, while a local failure
				// (transport, decryption or parsing) arrives as null and is passed on as null.
				@Override
				public void isnothave(JSONObject jStr) {
					if (jStr!=null) {
						friendsListener.Brasaria_FriendsFal(jStr.toString());
					}else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
				@Override
				public void ishave(JSONObject jStr) {
					// Success returns only the users field; a reply without it makes getString
					// throw, which is reported through the failure callback with null.
					try {
						if (jStr!=null) {
							friendsListener.Brasaria_FriendsSuc(jStr.getString("users"));
						}else {
							friendsListener.Brasaria_FriendsSuc(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
			},palmId,searchPalmId);
		}
	}
	
    /**
     * 关注好友
     * @param mContext
     * @param friendsListener 回调接口
     * @param friendPalmId 朋友palmId
     */
	public void Brasaria_FriendsAdd(Context mContext,
			final BrasariaFriendsListener friendsListener,
			String friendPalmId) {
		// Same guard order as the lookup: a null context or empty friendPalmId returns early, and
		// a null listener just logs so no request is sent.
		if (mContext==null) {
			Logs.i("info", " mContext is null!");
			return;
		} else if (friendsListener==null) {
			Logs.i("info", "friendsListener is null!");
		} else if (TextUtils.isEmpty(friendPalmId)) {
			Logs.i("info", "friendsListener is friendPalmId!");
			return;
		}else {
			Brasaria_Friends_Util.getInstance(mContext)
			.getaddFriend(new Brasaria_Friends_Util.Listener() {
				@Override
				public void isnothave(JSONObject jStr) {
					if (jStr!=null) {
						friendsListener.Brasaria_FriendsFal(jStr.toString());
					}else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
				@Override
				public void ishave(JSONObject jStr) {
					// The whole reply is returned as JSON text; a null reply would throw in
					// toString and end up in the failure callback with null.
					try {
						friendsListener.Brasaria_FriendsSuc(jStr.toString());
					} catch (Exception e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
			},palmId,friendPalmId);
		}
	}
	/**
	 * 获取好友请求
	 * @param mContext
	 * @param friendsListener 回调接口
	 */
	public void Brasaria_FriendsAddInfo(Context mContext,
			final BrasariaFriendsListener friendsListener) {
		// Takes no id argument; only the stored palmId is sent, which is null if getInstance never
		// found one.
		if (mContext==null) {
			Logs.i("info", " mContext is null!");
			return;
		} else if (friendsListener==null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext)
			.getAddFriendinfo(new Brasaria_Friends_Util.Listener() {
				@Override
				public void isnothave(JSONObject jStr) {
					if (jStr!=null) {
						friendsListener.Brasaria_FriendsFal(jStr.toString());
					}else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
				@Override
				public void ishave(JSONObject jStr) {
					try {
						// Returns the messages field; if it is absent the JSONException reports
						// failure with null.
						friendsListener.Brasaria_FriendsSuc(jStr.getString("messages"));
					} catch (JSONException e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
			},palmId);
		}
	}
	/**
	 * 回复好友请求
	 * @param mContext
	 * @param friendsListener 回调接口
	 * @param messageId 请求总消息id
	 * @param accept 回复结果
	 */
	public void Brasaria_ReplyAddFriends(Context mContext,
			final BrasariaFriendsListener friendsListener,String messageId,boolean accept) {
		// messageId is forwarded without an emptiness check; accept becomes the result value
		// inside the Util call.
		if (mContext==null) {
			Logs.i("info", " mContext is null!");
			return;
		} else if (friendsListener==null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext)
			.getReplyAddFriend(new Brasaria_Friends_Util.Listener() {
				@Override
				public void isnothave(JSONObject jStr) {
					if (jStr!=null) {
						friendsListener.Brasaria_FriendsFal(jStr.toString());
					}else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
				@Override
				public void ishave(JSONObject jStr) {
					try {
						// The whole reply JSON is handed back as text.
						friendsListener.Brasaria_FriendsSuc(jStr.toString());
					} catch (Exception e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
			},palmId,messageId,accept);
		}
	}
	/**
	 * 获取对方回复结果
	 * @param mContext
	 * @param friendsListener 回调接口
	 */
	public void Brasaria_FriendsAddResult(Context mContext,
			final BrasariaFriendsListener friendsListener) {
		if (mContext==null) {
			Logs.i("info", " mContext is null!");
			return;
		} else if (friendsListener==null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext)
			.getReplyResult(new Brasaria_Friends_Util.Listener() {
				@Override
				public void isnothave(JSONObject jStr) {
					if (jStr!=null) {
						friendsListener.Brasaria_FriendsFal(jStr.toString());
					}else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
				@Override
				public void ishave(JSONObject jStr) {
					try {
						// Returns the callResults field; any Exception here, not only
						// JSONException, is reported as failure with null.
						friendsListener.Brasaria_FriendsSuc(jStr.getString("callResults"));
					} catch (Exception e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
			},palmId);
		}
	}
	/**
	 * 好友推荐
	 * @param mContext
	 * @param friendsListener 回调
	 */
	public void Brasaria_FriendsRecommended(Context mContext,
			final BrasariaFriendsListener friendsListener) {
		if (mContext==null) {
			Logs.i("info", " mContext is null!");
			return;
		} else if (friendsListener==null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext)
			.friendRecommended(new Brasaria_Friends_Util.Listener() {
				@Override
				public void isnothave(JSONObject jStr) {
					if (jStr!=null) {
						friendsListener.Brasaria_FriendsFal(jStr.toString());
					}else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
				@Override
				public void ishave(JSONObject jStr) {
					try {
						// Returns the users field of the recommendation reply.
						friendsListener.Brasaria_FriendsSuc(jStr.getString("users"));
					} catch (Exception e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
			},palmId);
		}
	}
	/**
	 * 上传游戏得分
	 * @param mContext
	 * @param friendsListener
	 * @param score
	 * @param categoryId
	 */
	public void Brasaria_FriendsUploadScore(Context mContext,
			final BrasariaFriendsListener friendsListener,String score,String categoryId) {
		// score and categoryId are forwarded as given, with no checks on their content.
		if (mContext==null) {
			Logs.i("info", " mContext is null!");
			return;
		} else if (friendsListener==null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext)
			.uploadscore(new Brasaria_Friends_Util.Listener() {
				@Override
				public void isnothave(JSONObject jStr) {
					if (jStr!=null) {
						friendsListener.Brasaria_FriendsFal(jStr.toString());
					}else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
				@Override
				public void ishave(JSONObject jStr) {
					try {
						// The whole reply is returned, since an upload has no list to extract.
						friendsListener.Brasaria_FriendsSuc(jStr.toString());
					} catch (Exception e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
			},palmId,score,categoryId);
		}
	}
	/**
	 * 获取游戏排行榜列表数据
	 * @param mContext
	 * @param friendsListener
	 * @param rankListId
	 */
	public void Brasaria_FriendsALLRankList(Context mContext,
			final BrasariaFriendsListener friendsListener,String rankListId) {
		if (mContext==null) {
			Logs.i("info", " mContext is null!");
			return;
		} else if (friendsListener==null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext)
			.getALLRankListData(new Brasaria_Friends_Util.Listener() {
				@Override
				public void isnothave(JSONObject jStr) {
					if (jStr!=null) {
						friendsListener.Brasaria_FriendsFal(jStr.toString());
					}else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
				@Override
				public void ishave(JSONObject jStr) {
					try {
						// Returns the users field of the leaderboard reply; a missing field
						// reports failure with null.
						String users=jStr.getString("users");
						friendsListener.Brasaria_FriendsSuc(users);
					} catch (JSONException e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
			},palmId,rankListId);
		}
	}
	/**
	 * 获取好友的游戏排行榜
	 * @param mContext
	 * @param friendsListener
	 */
	public void Brasaria_FriendsRankList(Context mContext,
			final BrasariaFriendsListener friendsListener) {
		if (mContext==null) {
			Logs.i("info", " mContext is null!");
			return;
		} else if (friendsListener==null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext)
			.getFriendsRankListData(new Brasaria_Friends_Util.Listener() {
				@Override
				public void isnothave(JSONObject jStr) {
					if (jStr!=null) {
						friendsListener.Brasaria_FriendsFal(jStr.toString());
					}else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
				@Override
				public void ishave(JSONObject jStr) {
					try {
						// Returns the friends field rather than users, matching the friend
						// leaderboard reply.
						String friends=jStr.getString("friends");
						friendsListener.Brasaria_FriendsSuc(friends);
					} catch (JSONException e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
					
				}
			},palmId);
			
		}
	}
	/**
	 * 更新昵称
	 * @param mContext
	 * @param friendsListener
	 * @param NickName
	 */
	public void Brasaria_FriendsUpdateNickName(Context mContext,
			final BrasariaFriendsListener friendsListener,String NickName) {
		if (mContext==null) {
			Logs.i("info", " mContext is null!");
			return;
		} else if (friendsListener==null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			// Unlike the other requests, this one identifies the user by the token from userInfo,
			// not by palmId.
			Brasaria_Friends_Util.getInstance(mContext)
			.updateNickName(new Brasaria_Friends_Util.Listener() {
				@Override
				public void isnothave(JSONObject jStr) {
					if (jStr!=null) {
						friendsListener.Brasaria_FriendsFal(jStr.toString());
					}else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
				
				@Override
				public void ishave(JSONObject jStr) {
					// A null reply is passed through the success callback as null rather than as a
					// failure.
					if (jStr!=null) {
						friendsListener.Brasaria_FriendsSuc(jStr.toString());
					}else {
						friendsListener.Brasaria_FriendsSuc(null);
					}
				}
			},Brasaria_Entry_Model.getInstance().userInfo.getUserToken(),NickName);
			
		}
	}
	/**
	 * 获取排行榜奖品列表数据
	 * @param mContext
	 * @param friendsListener
	 * @param rankListId
	 */
	public void Brasaria_FriendsWinningList(Context mContext,
			final BrasariaFriendsListener friendsListener,String rankListId) {
		if (mContext==null) {
			Logs.i("info", " mContext is null!");
			return;
		} else if (friendsListener==null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			// Only rankListId is sent; the stored palmId plays no part in this request.
			Brasaria_Friends_Util.getInstance(mContext)
			.gethuojiang(new Brasaria_Friends_Util.Listener() {
				
				@Override
				public void isnothave(JSONObject jStr) {
					if (jStr!=null) {
						friendsListener.Brasaria_FriendsFal(jStr.toString());
					}else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
				
				@Override
				public void ishave(JSONObject jStr) {
					try {
						// Returns the users field of the prize list reply.
						String users=jStr.getString("users");
						friendsListener.Brasaria_FriendsSuc(users);
					} catch (JSONException e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
			},rankListId);
		}
	}
	
	/**
	 * Contract seen by callers: Suc receives the JSON text of the reply or of one field of it, Fal
	 * receives the server's error JSON as text, or null when there is none.
	 */
	public interface BrasariaFriendsListener {
		void Brasaria_FriendsSuc(String str);

		void Brasaria_FriendsFal(String str);
	}
}
