package elrebex;

import edu.wpi.first.math.geometry.Pose2d;
import edu.wpi.first.math.geometry.Rotation2d;
import edu.wpi.first.networktables.BooleanSubscriber;
import edu.wpi.first.networktables.DoubleArraySubscriber;
import edu.wpi.first.networktables.DoublePublisher;
import edu.wpi.first.networktables.DoubleSubscriber;
import edu.wpi.first.networktables.IntegerPublisher;
import edu.wpi.first.networktables.IntegerSubscriber;
import edu.wpi.first.networktables.NetworkTable;
import edu.wpi.first.networktables.NetworkTableInstance;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;

/**
 * Relays odometry and vision values from NetworkTables to one socket client and publishes its
 * reply back, one exchange per loop pass.
 */
public class App {
  private static final NetworkTableInstance inst = NetworkTableInstance.getDefault();
  // vision table
  private static final NetworkTable visionTable = inst.getTable("vision");
  private static final IntegerSubscriber visionIDSub = visionTable.getIntegerTopic("id").subscribe(-1);
  private static final BooleanSubscriber hasTargetsSub = visionTable.getBooleanTopic("hasTargets").subscribe(false);
  private static final IntegerSubscriber tagIDSub = visionTable.getIntegerTopic("tagID").subscribe(-1);
  /**
   * When nothing has been published, eight -1 entries are sent.
   */
  private static final DoubleArraySubscriber distanceSub = visionTable.getDoubleArrayTopic("distances").subscribe(new double[]{-1,-1,-1,-1,-1,-1,-1,-1});
  private static final DoubleArraySubscriber camposeSub = visionTable.getDoubleArrayTopic("campose").subscribe(new double[3]);
  // odom table
  private static final NetworkTable odomTable = inst.getTable("odom");
  private static final IntegerSubscriber odomIDSub = odomTable.getIntegerTopic("id").subscribe(-1);
  private static final DoubleSubscriber odomXSub = odomTable.getDoubleTopic("x").subscribe(0);
  private static final DoubleSubscriber odomYSub = odomTable.getDoubleTopic("y").subscribe(0);
  private static final DoubleSubscriber odomWSub = odomTable.getDoubleTopic("w").subscribe(0);
  // estimated table
  private static final NetworkTable estimateTable = inst.getTable("estimated");
  private static final IntegerPublisher estimateIDPub = estimateTable.getIntegerTopic("id").publish();
  private static final DoublePublisher estimateXPub = estimateTable.getDoubleTopic("x").publish();
  private static final DoublePublisher estimateYPub = estimateTable.getDoubleTopic("y").publish();
  private static final DoublePublisher estimateWPub = estimateTable.getDoubleTopic("w").publish();

  private static Pose2d prevOdomPose = new Pose2d();
  private static Pose2d currentOdomPose = new Pose2d();

  public static void main(String[] args) throws IOException {
    // connect to the robot's NetworkTables server, on the host given as first argument or localhost
    inst.setServer(args.length > 0 ? args[0] : "localhost");
    inst.startClient4("elrebex");

    // create server that listens for the client program (from now on we'll call that program the "other-program")
    ServerSocket server = new ServerSocket(8080);
    System.out.println("Server listening on port 8080");

    // accept connection from other-program client
    Socket client = server.accept();
    System.out.println("Client connected");

    // Only this first client is ever served, because accept is called once.
    OutputStream out = client.getOutputStream();
    InputStream in = client.getInputStream();

    // close streams and sockets when the program is terminated
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      System.out.println("Exiting...");
      try {
        // Close the output and input streams
        out.close();
        in.close();

        // Close the client socket
        client.close();

        // Close the server socket
        server.close();
      } catch (IOException e) {
        System.out.println("IO exception caught while shutting down: ");
        e.printStackTrace();
      }
    }));

    BufferedReader br = new BufferedReader(new InputStreamReader(in));
    while (true) {
      JSONObject json = new JSONObject();

      //get latest odometry and vision values and put them into a JSONObject
      prevOdomPose = currentOdomPose;
      // Rotation2d(double) takes radians, so odom "w" is read as radians.
      currentOdomPose = new Pose2d(odomXSub.get(), odomYSub.get(), new Rotation2d(odomWSub.get()));
      
      json.put("OdomID", odomIDSub.get());
      // Deltas are taken against the previous pass, so the first pass reports the whole pose
      // measured from the origin. For example, x going from 1.0 to 1.5 gives 0.5.
      json.put(
        "OdomDeltas", 
        new double[]{
          currentOdomPose.getX() - prevOdomPose.getX(),
          currentOdomPose.getY() - prevOdomPose.getY(),
          currentOdomPose.getRotation().minus(prevOdomPose.getRotation()).getRadians()
        }
      );
      json.put("VisionID", visionIDSub.get());
      json.put("HasTargets", hasTargetsSub.get());
      json.put("TagID", tagIDSub.get());
      json.put("TagDistances", distanceSub.get());
      json.put("Campose", camposeSub.get());

      //send JSONObject to the other-program and flush it with a new line at the end
      out.write((json.toString() + "\n").getBytes());
      out.flush();

      /* 
       * read estimated values from socket stream, parse them
       * into a JSONObject, and publish those values to network tables
       */
      // Blocks until the client answers, so the client sets the loop rate. The reply must hold id,
      // x, y and w, or the get calls throw and main exits.
      String line = br.readLine();
      if (line == null) {
        break;
      }
      JSONObject result = new JSONObject(line);
      estimateIDPub.set(result.getInt("id"));
      estimateXPub.set(result.getDouble("x"));
      estimateYPub.set(result.getDouble("y"));
      estimateWPub.set(result.getDouble("w"));

      // print out JSONObject
      System.out.println(result.toString());
    }
  }
}
