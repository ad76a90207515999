// Stand-in for the viz server (the graph host that iPaqVisualizer talks to), not the real server.
// Run: java stubs/VizServer.java PICTURE
// Listens on port 1900, sends the picture to the visualizer and prints every line it answers.
// Each line typed is sent as the next picture when it names a picture file, else passed on as it is ("End").
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;

public class VizServer {

	public static void main(String[] args) throws IOException {
		Socket visualizer = new ServerSocket(1900).accept();
		PrintWriter out = new PrintWriter(visualizer.getOutputStream(), true);
		BufferedReader in = new BufferedReader(new InputStreamReader(visualizer.getInputStream()));
		new Thread(() -> in.lines().forEach(System.out::println)).start();
		send(out, ImageIO.read(new File(args[0])));
		BufferedReader typed = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = typed.readLine()) != null;) {
			BufferedImage picture = new File(line).isFile() ? ImageIO.read(new File(line)) : null;
			if (picture != null) send(out, picture);
			else out.println(line);
		}
	}

	static void send(PrintWriter out, BufferedImage picture) {
		out.println("startSending");
		out.println(picture.getWidth());
		out.println(1); // surface id
		out.println(picture.getHeight());
		for (int y = 0; y < picture.getHeight(); y++)
			for (int x = 0; x < picture.getWidth(); x++)
				out.println(picture.getRGB(x, y));
	}
}
