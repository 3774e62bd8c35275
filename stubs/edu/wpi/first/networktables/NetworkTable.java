// Stands in for WPILib's NetworkTable.
package edu.wpi.first.networktables;

import java.util.Arrays;

public record NetworkTable(NetworkTableInstance instance, String path) {
  public IntegerTopic getIntegerTopic(String name) {
    return new IntegerTopic(instance, path + name);
  }

  public BooleanTopic getBooleanTopic(String name) {
    return new BooleanTopic(instance, path + name);
  }

  public DoubleTopic getDoubleTopic(String name) {
    return new DoubleTopic(instance, path + name);
  }

  public DoubleArrayTopic getDoubleArrayTopic(String name) {
    return new DoubleArrayTopic(instance, path + name);
  }

  public record IntegerTopic(NetworkTableInstance instance, String key) {
    public IntegerSubscriber subscribe(long defaultValue) {
      return () -> instance.get(key, Long::valueOf, defaultValue);
    }

    public IntegerPublisher publish() {
      return value -> instance.send(key, value);
    }
  }

  public record BooleanTopic(NetworkTableInstance instance, String key) {
    public BooleanSubscriber subscribe(boolean defaultValue) {
      return () -> instance.get(key, Boolean::valueOf, defaultValue);
    }
  }

  public record DoubleTopic(NetworkTableInstance instance, String key) {
    public DoubleSubscriber subscribe(double defaultValue) {
      return () -> instance.get(key, Double::valueOf, defaultValue);
    }

    public DoublePublisher publish() {
      return value -> instance.send(key, value);
    }
  }

  public record DoubleArrayTopic(NetworkTableInstance instance, String key) {
    public DoubleArraySubscriber subscribe(double[] defaultValue) {
      // An empty value throws NumberFormatException on get here, since split leaves one empty
      // string, while WPILib's subscriber gives an empty array.
      return () -> instance.get(key, value -> Arrays.stream(value.split(",")).mapToDouble(Double::parseDouble).toArray(), defaultValue);
    }
  }
}
