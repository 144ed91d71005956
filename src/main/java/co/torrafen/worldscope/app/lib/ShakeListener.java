/*
 * Divides each event's third axis value by the seconds since the previous event and calls onShake
 * when that quotient changes by more than 75 between consecutive events. The first event only
 * records its timestamp. onShake is called without a null check, so a listener must be set before
 * events arrive.
 */
package co.torrafen.worldscope.app.lib;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeListener implements SensorEventListener
{
  private OnShakeListener      listener;
  private long                 lastShakeTime    = 0;
  private int                  shakeCount       = 0;
  private float                previousX        = 0;
  private float                previousY        = 0;
  private long                 lastTimestamp;
  private float                lastAcceleration = 0;

  private final float    axisValues[] = new float[3];


  public static interface OnShakeListener
  {
    public void onShake();
  }

  public ShakeListener() {
    super();
  }

  public void setOnShakeListener(final OnShakeListener listener)
  {
    this.listener = listener;
  }

  public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
  }

  public void onSensorChanged(final SensorEvent event) {
    if (lastTimestamp != 0) {
      // seconds elapsed since the previous event (timestamps are in nanoseconds)
      final float dT = (event.timestamp - lastTimestamp) * 1e-09F;

      final float currentAcceleration = event.values[2] / dT;

      // For example, 9.8 over 20 ms gives 490, and 10 over 20 ms next gives 500. The change of 10
      // fires no shake.
      if (Math.abs((lastAcceleration - currentAcceleration)) > 75) {
        listener.onShake();
      }

      lastAcceleration = currentAcceleration;
    }
    lastTimestamp = event.timestamp;

  }
}
