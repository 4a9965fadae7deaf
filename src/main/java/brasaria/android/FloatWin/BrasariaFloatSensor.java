/*
 * Detects shakes through the accelerometer, using one shared instance. registerListener gets the
 * sensor from the entry activity, stores a single callback and registers the internal listener at
 * game rate. That listener evaluates a sample at most every 100 ms and fires the callback when the
 * scaled change reaches the threshold. A new registration replaces the stored callback, and
 * unregisterListener detaches the internal listener.
 */
package brasaria.android.FloatWin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * Compared against mSpeed, which is the change magnitude divided by the milliseconds elapsed,
 * times 10000.
 */
public class BrasariaFloatSensor { private static final int SPEED_THRESHOLD = 4000;
  private static final int UPDATE_INTERVAL_TIME = 100;
  private SensorManager mSensorManager;
  private BrasariaSensorListener mBrasariaSensorListener;
  private Sensor mSensor;
  /**
   * The previous sample starts at zero, so the first evaluated event measures against (0,0,0).
   */
  private float mLastX;
  private float mLastY;
  private float mLastZ;
  /**
   * Starts at 0, so the first event always passes the interval check.
   */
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
    this.mSensorManager = ((SensorManager)Brasaria_Entry_Model.mActivity.getSystemService(Context.SENSOR_SERVICE));
    this.mSensor = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
  }

  /**
   * init must run before registering, because it supplies mSensor.
   */
  public void registerListener(BrasariaSensorListener mSensorListener) {
    init();
    this.mBrasariaSensorListener = mSensorListener;
    this.mSensorManager = ((SensorManager)Brasaria_Entry_Model.mActivity.getSystemService(Context.SENSOR_SERVICE));
    this.mSensorManager.registerListener(this.SensorListener, this.mSensor, SensorManager.SENSOR_DELAY_GAME);
  }

  /**
   * Does nothing if registerListener never ran, because mSensorManager is still null then.
   */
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
      // Events under 100 ms apart are dropped without updating the last values, so each delta
      // spans at least 100 ms.
      if (mTimeInterval >= UPDATE_INTERVAL_TIME) {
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

        if (BrasariaFloatSensor.this.mSpeed >= SPEED_THRESHOLD)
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
