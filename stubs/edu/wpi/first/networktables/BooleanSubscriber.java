// Stands in for WPILib's BooleanSubscriber.
package edu.wpi.first.networktables;

public interface BooleanSubscriber {
  boolean get();
}
