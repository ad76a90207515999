/*
 * Tests iPaqVisualizer by acting as the viz server it connects to on port 1900, speaking a
 * line-based protocol. Each test starts the visualizer, accepts its connection, sends pictures as
 * "startSending", width, a further value, height, then one pixel per line, and reads its answers
 * such as "paintLaunched" and "selectedAreaDragged" with a position. Sending "End" lets
 * construction finish, after which the window is driven with synthetic mouse events.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

// The test is the viz server on port 1900; the windows need a display (xvfb-run).
public class iPaqVisualizerTest {

	static ServerSocket server;
	PrintWriter out;
	BufferedReader in;

	@BeforeClass
	public static void listen() throws IOException {
		System.setProperty("viz.host", "localhost");
		// One server socket serves every test, and each test accepts a fresh connection from it;
		// the timeout makes accept fail after 30 seconds instead of hanging.
		server = new ServerSocket(1900);
		server.setSoTimeout(30000);
	}

	void accept() throws IOException {
		Socket visualizer = server.accept();
		visualizer.setSoTimeout(30000);
		// Autoflush pushes each println out at once; without it the lines would stay buffered
		// while the visualizer waits for them.
		out = new PrintWriter(visualizer.getOutputStream(), true);
		in = new BufferedReader(new InputStreamReader(visualizer.getInputStream()));
	}

	FutureTask<iPaqVisualizer> start() throws IOException {
		// The constructor runs on its own thread because it needs the connection that accept on
		// this thread provides.
		FutureTask<iPaqVisualizer> visualizer = new FutureTask<>(iPaqVisualizer::new);
		new Thread(visualizer).start();
		accept();
		return visualizer;
	}

	void sendPicture(int width, int height, int[] pixels) {
		out.println("startSending");
		out.println(width);
		out.println(7);
		out.println(height);
		for (int pixel : pixels) out.println(pixel);
	}

	iPaqVisualizer end(FutureTask<iPaqVisualizer> visualizer) throws Exception {
		out.println("End");
		// Throws TimeoutException if construction has not finished within 30 seconds of "End".
		return visualizer.get(30, TimeUnit.SECONDS);
	}

	void mouse(JFrame window, int id, int x, int y) {
		// Dispatches straight to the window with button 1 held and a click count of 1.
		window.dispatchEvent(new MouseEvent(window, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false));
	}

	void drag(JFrame window, int fromX, int fromY, int toX, int toY) {
		mouse(window, MouseEvent.MOUSE_PRESSED, fromX, fromY);
		mouse(window, MouseEvent.MOUSE_DRAGGED, toX, toY);
		mouse(window, MouseEvent.MOUSE_RELEASED, toX, toY);
	}

	void assertDragged(int x, int y) throws IOException {
		assertEquals("selectedAreaDragged", in.readLine());
		assertEquals(Integer.toString(x), in.readLine());
		assertEquals(Integer.toString(y), in.readLine());
	}

	FutureTask<iPaqVisualizer> showing() throws IOException {
		FutureTask<iPaqVisualizer> visualizer = start();
		sendPicture(2, 1, new int[] {0xff0000, 0x00ff00});
		// Every picture received is expected to be answered with one "paintLaunched" line.
		assertEquals("paintLaunched", in.readLine());
		return visualizer;
	}

	@Test
	public void showsEachPictureAndStopsAtEnd() throws Exception {
		FutureTask<iPaqVisualizer> visualizer = showing();
		int[] second = {0x0000ff, 0xffffff, 0x123456, 0, 0x00ff00, 0xff0000};
		sendPicture(2, 3, second);
		assertEquals("paintLaunched", in.readLine());
		iPaqVisualizer shown = end(visualizer);
		assertArrayEquals(second, shown.imagePixels);
		assertEquals(2, shown.imageWidth);
		assertEquals(3, shown.imageHeight);
		assertEquals(JFrame.EXIT_ON_CLOSE, shown.getDefaultCloseOperation());
	}

	@Test
	public void dragCentresTheSelectionClampedToTheScreen() throws Exception {
		// Each expected position is the release point minus 30 across and 20 down, held within 0
		// to 260 and 0 to 200; for example release at 400,300 gives 370,280, which is held to
		// 260,200.
		iPaqVisualizer shown = end(showing());
		drag(shown, 30, 20, 100, 100);
		assertDragged(70, 80);
		drag(shown, 100, 100, 400, 300);
		assertDragged(260, 200);
		drag(shown, 300, 230, -10, -10);
		assertDragged(0, 0);
		drag(shown, 200, 200, 150, 150); // outside the rectangle: nothing sent
		drag(shown, 10, 10, 31, 21);
		assertDragged(1, 1);
	}

	@Test
	public void moveSelectedAreaPlacesTheRectangle() throws Exception {
		FutureTask<iPaqVisualizer> visualizer = showing();
		out.println("moveSelectedArea");
		out.println(100);
		out.println(50);
		iPaqVisualizer shown = end(visualizer);
		assertEquals(100, shown.selectedAreaPosX);
		// The stored Y includes the frame's top offset, so the drag starts on the rectangle's
		// corner.
		assertEquals(50 + shown.topOfTheFrame, shown.selectedAreaPosY);
		drag(shown, 100, 50 + shown.topOfTheFrame, 200, 150);
		assertDragged(170, 130 - shown.topOfTheFrame);
	}

	@Test
	public void invalidPictureSizeEndsTheProgram() throws Exception {
		// Runs in a separate JVM because the expected failure exits the process with status 1.
		Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dviz.host=localhost", "-cp", "target/classes", "iPaqVisualizer").redirectErrorStream(true).start();
		accept();
		// A width of 0 is expected to end the program with that message in its merged output.
		sendPicture(0, 1, new int[0]);
		assertTrue(program.waitFor(30, TimeUnit.SECONDS));
		assertEquals(1, program.exitValue());
		String output = new String(program.getInputStream().readAllBytes());
		assertTrue(output, output.contains("Could not listen to this port"));
	}
}
