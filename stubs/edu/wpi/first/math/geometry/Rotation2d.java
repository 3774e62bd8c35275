// Stands in for WPILib's Rotation2d: an angle in radians.
package edu.wpi.first.math.geometry;

public record Rotation2d(double radians) {
  public double getRadians() {
    return radians;
  }

  // kept within -pi..pi
  public Rotation2d minus(Rotation2d other) {
    return new Rotation2d(Math.IEEEremainder(radians - other.radians, 2 * Math.PI));
  }
}
