// Stands in for WPILib's Pose2d.
package edu.wpi.first.math.geometry;

/**
 * A record holding a position and heading whose equals compares coordinates exactly, unlike
 * WPILib's Pose2d, which allows a tiny tolerance.
 */
public record Pose2d(double x, double y, Rotation2d rotation) {
  public Pose2d() {
    this(0, 0, new Rotation2d(0));
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public Rotation2d getRotation() {
    return rotation;
  }
}
