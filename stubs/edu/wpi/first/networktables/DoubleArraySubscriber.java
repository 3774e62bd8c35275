// Stands in for WPILib's DoubleArraySubscriber.
package edu.wpi.first.networktables;

public interface DoubleArraySubscriber {
  double[] get();
}
