// Stands in for WPILib's IntegerSubscriber.
package edu.wpi.first.networktables;

public interface IntegerSubscriber {
  long get();
}
