// Stands in for WPILib's DoubleSubscriber.
package edu.wpi.first.networktables;

public interface DoubleSubscriber {
  double get();
}
