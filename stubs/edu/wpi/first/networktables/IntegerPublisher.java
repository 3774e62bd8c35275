// Stands in for WPILib's IntegerPublisher.
package edu.wpi.first.networktables;

public interface IntegerPublisher {
  void set(long value);
}
