// Stands in for WPILib's DoublePublisher.
package edu.wpi.first.networktables;

public interface DoublePublisher {
  void set(double value);
}
