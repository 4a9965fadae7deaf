package brasaria.android.FloatWin;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

public class BrasariaFloatSensor { private static final int SPEED_SHRESHOLD = 4000;
  private static final int UPTATE_INTERVAL_TIME = 100;
  private SensorManager mSensorManager;
  private BrasariaSensorListener mBrasariaSensorListener;
  private Sensor mSensor;
  private float mLastX;
  private float mLastY;
  private float mLastZ;
  private long mLastUpdateTime;
  private double mSpeed;
  private static BrasariaFloatSensor mBrasariaFloatSensor = new BrasariaFloatSensor();

  private BrasariaFloatSensor() {
  }

  public static BrasariaFloatSensor getInstance()
  {
    return mBrasariaFloatSensor;
  }

  private void init() {
    this.mSensorManager = ((SensorManager)Brasaria_Entry_Model.mActivity.getSystemService("sensor"));
    this.mSensor = this.mSensorManager.getDefaultSensor(1);
  }

  public void registerListener(BrasariaSensorListener mSensorListener) {
    init();
    this.mBrasariaSensorListener = mSensorListener;
    this.mSensorManager = ((SensorManager)Brasaria_Entry_Model.mActivity.getSystemService("sensor"));
    this.mSensorManager.registerListener(this.SensorListener, this.mSensor, 1);
  }

  public void unregisterListener()
  {
    try {
      if (this.mSensorManager != null) {
        Logs.i("info", "BrasariaFloatSensor unregisterListener");
        this.mSensorManager.unregisterListener(this.SensorListener);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Fires the callback when the acceleration change between samples reaches the shake threshold
  private SensorEventListener SensorListener = new SensorEventListener()
  {
    @Override
    public void onSensorChanged(SensorEvent mSensorEvent) {
      long mCurrentUpdateTime = System.currentTimeMillis();
      long mTimeInterval = mCurrentUpdateTime - BrasariaFloatSensor.this.mLastUpdateTime;
      if (mTimeInterval >= 100L) {
        BrasariaFloatSensor.this.mLastUpdateTime = mCurrentUpdateTime;
        float x = mSensorEvent.values[0];
        float y = mSensorEvent.values[1];
        float z = mSensorEvent.values[2];
        float mDeltaX = x - BrasariaFloatSensor.this.mLastX;
        float mDeltaY = y - BrasariaFloatSensor.this.mLastY;
        float mDeltaZ = z - BrasariaFloatSensor.this.mLastZ;
        BrasariaFloatSensor.this.mLastX = x;
        BrasariaFloatSensor.this.mLastY = y;
        BrasariaFloatSensor.this.mLastZ = z;
        BrasariaFloatSensor.this.mSpeed = (Math.sqrt(mDeltaX * mDeltaX + mDeltaY * mDeltaY + mDeltaZ * mDeltaZ) / mTimeInterval * 10000.0D);

        if (BrasariaFloatSensor.this.mSpeed >= 4000.0D)
          BrasariaFloatSensor.this.mBrasariaSensorListener.callback();
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracyType)
    {
    }
  };

  interface BrasariaSensorListener { public abstract void callback(); }

}
