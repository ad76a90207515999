/*
 * Shows an image received over a line-based socket protocol in a 320 by 240 window and lets the
 * user drag a translucent rectangle over it. The constructor registers the mouse handlers, makes
 * the frame visible, then connects and stays in the read loop. That loop turns startSending blocks
 * into pixel arrays and applies moveSelectedArea commands until an End line. A press inside the
 * rectangle arms dragging; each drag recentres and clamps the rectangle, repaints, and reports its
 * image-relative position back over the same socket. The socket writer, rectangle position and
 * paintIt flag are shared between the read loop and the mouse callbacks.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.JFrame;

public class iPaqVisualizer extends JFrame{

	Socket driverSocket = null;
	PrintWriter out;
	BufferedReader in;

	int iPAQWidth = 320;
	int iPAQHeight = 240;

	String inputSignalLine;
	boolean timeLineHasBeenInit = false;

	String currentSurfaceTarget = "";
	int targetSurfaceID=0;
	/**
	 * Vertical offset of the image in the window; rectangle y values sent or received are shifted
	 * by it.
	 */
	int topOfTheFrame = 0;
	Image graphImage = null;
	int imageWidth = 100; //taille de l'image totale à afficher
	int imageHeight = 100;
	int[] imagePixels;

	int selectedAreaPosX = 0;
	int selectedAreaPosY = topOfTheFrame;
	int selectedAreaWidth = 60;
	int selectedAreaHeight = 40;
	boolean mousePressedInSelectedArea = false;

	/**
	 * Stays false until the first image arrives, so paint draws nothing before then.
	 */
	boolean paintIt = false;
	BasicStroke wideStroke = new BasicStroke(3.5f);
	Color selectedAreaColor = new Color(0.1f, 0.1f, 0.9f, 0.5f);

	public iPaqVisualizer(){
		addMouseListener(new MousePressHandler(this));
		addMouseMotionListener(new MouseDragHandler(this));
		initComponents();
		// Connects and runs the socket read loop before the constructor returns.
		setServerSocket();
	}

	public void mouseIsPressed(int x, int y){
		// Bounds are inclusive, so a press on the rectangle's edge also arms dragging.
		if (x>=selectedAreaPosX && x <= (selectedAreaPosX + selectedAreaWidth)
			&& y >= selectedAreaPosY && y <= (selectedAreaPosY + selectedAreaHeight)){
			mousePressedInSelectedArea = true;
		}
	}

	public void mouseIsReleased(int x, int y){
		mousePressedInSelectedArea = false;
	}

	public void mouseIsDragged(int x, int y){
		// With width 60 on a 320-wide screen: x=10 gives 0, x=300 gives 260, x=100 gives 70.
		if (mousePressedInSelectedArea){
				// centre the area on the cursor, clamped to the iPAQ screen
				if (x<= selectedAreaWidth/2) selectedAreaPosX = 0;
				else if (x >= iPAQWidth-selectedAreaWidth/2) selectedAreaPosX = iPAQWidth-selectedAreaWidth;
				else selectedAreaPosX = x-selectedAreaWidth/2;

				// Same clamp vertically, e.g. with height 40 and offset 0: y=15 gives 0, y=230
				// gives 200, y=100 gives 80.
				if (y<= topOfTheFrame+selectedAreaHeight/2) selectedAreaPosY = topOfTheFrame;
				else if (y >= iPAQHeight+topOfTheFrame-selectedAreaHeight/2) selectedAreaPosY = iPAQHeight+topOfTheFrame-selectedAreaHeight;
				else selectedAreaPosY = y-selectedAreaHeight/2;
			paint(this.getGraphics());
			selectedAreaDragged(selectedAreaPosX, selectedAreaPosY);
		}

	}

	public void selectedAreaDragged(int x, int y){ //envoyer les coordonnées de l'image
		// Sends a command line, then x and y on their own lines, with y made relative to the
		// image.
		out.println("selectedAreaDragged");
		out.println(Integer.toString(x));
		out.println(Integer.toString(y-topOfTheFrame));//systématiser ce calcul => une fonction
	}

	public void moveSelectedArea(int x, int y){
		selectedAreaPosX = x;
		selectedAreaPosY = y+topOfTheFrame; //à systématiser
	}


	public void establishConnection() throws IOException {
		try {
			// Host comes from the viz.host system property, falling back to the default name; the
			// port is fixed.
			driverSocket = new Socket(System.getProperty("viz.host", "viz-server.example"), 1900);
			out = new PrintWriter(driverSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(
									driverSocket.getInputStream()));
		} catch (UnknownHostException e) {
			System.err.println("Don't know about host: viz-server.");
			System.exit(1);
		} catch (IOException e) {
			System.err.println("Couldn't get I/O for "
							 + "the connection to: graph-host.example.");
			System.exit(1);
		}
		System.out.println("the time device is listening to messages");
		try {
			listenToSocket();
		} catch (IOException e) {
			System.err.println("Could not listen to this port: "
							 + "1900.");
			System.exit(1);
		}
	}

	public void listenToSocket() throws IOException{
		if (driverSocket != null && !timeLineHasBeenInit){
			// Each pass dispatches on the current line; an End line stops the loop.
			inputSignalLine = in.readLine();
			//waits util the "End" signal comes
			while(!inputSignalLine.equals("End")){
				//if Server orders to listen, we must read
				if (inputSignalLine.equals("startSending")){
					//the three next lines contain the width, heigth and current surfaceID
					inputSignalLine = in.readLine();
					imageWidth = Integer.parseInt(inputSignalLine);
					// The line between width and height is read and discarded.
					inputSignalLine = in.readLine();
					inputSignalLine = in.readLine();
					imageHeight = Integer.parseInt(inputSignalLine);

					// The division check keeps width*height from overflowing int; e.g. 100 by 100
					// means 10000 pixel lines to read.
					if (imageWidth <= 0 || imageHeight <= 0
							|| imageWidth > Integer.MAX_VALUE / imageHeight){
						throw new IOException("Invalid image size: " + imageWidth + "x" + imageHeight);
					}
					int imageArraySize=imageWidth*imageHeight;
					imagePixels = new int[imageArraySize];

					for (int i =0; i< imageArraySize; i++){
						inputSignalLine = in.readLine();
						// Each pixel arrives as one decimal int per line, in row-major order.
						imagePixels[i] = Integer.parseInt(inputSignalLine);
					}
					System.out.println("data have been received");
					// The masks read each int as 0xRRGGBB with no alpha, so every pixel is opaque.
					MemoryImageSource source = new MemoryImageSource(imageWidth, //current: la largeur totale
																										imageHeight, //la hauteur totale
																										new DirectColorModel(32, 0x00ff0000,
																										0x0000FF00, 0x000000ff),
																										imagePixels, 0, imageWidth);
					graphImage = Toolkit.getDefaultToolkit().createImage(source);
					graphImage.flush();
					paintIt = true;
					paint(this.getGraphics());
					out.println("paintLaunched");
					System.out.println("paint have been launched !!");
				}
				else if (inputSignalLine.equals("moveSelectedArea")){
					//the two next lines contain x and y
					inputSignalLine = in.readLine();
					int x = Integer.parseInt(inputSignalLine);
					inputSignalLine = in.readLine();
					// The y line stays current, so the next pass falls to the else branch, which
					// reads on.
					moveSelectedArea(x, Integer.parseInt(inputSignalLine));
				}
				else {
					inputSignalLine = in.readLine();
				}
				// Repaints after each command so a moved rectangle shows at once.
				paint(this.getGraphics());
			}//end while
		}
	}

	public void setServerConnection(){
		try {
			establishConnection();
		}catch(IOException e){
			System.err.println("Couldn't establish the connection to the server.");
			System.exit(1);
		}
	}

	/**
	 * Catches anything else thrown from the connection attempt and only prints it, letting the
	 * constructor finish.
	 */
	public void setServerSocket(){
		try {
			setServerConnection();
		} catch (Exception e) {
			e.printStackTrace();
			}
	}

	public void initComponents(){
		getContentPane().setLayout(null);
		this.setLocation(0,0);
		this.setTitle("This is the graphDisplayer");
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setVisible(true);
		this.setSize(iPAQWidth, iPAQHeight+topOfTheFrame);
	}

	public void paint(Graphics g){
		if (paintIt){
			Graphics2D g2d = (Graphics2D)g;
			g2d.drawImage(graphImage, 0, topOfTheFrame,null);
			// The rectangle is drawn after the image so it sits on top.
			g2d.setStroke(wideStroke);
			g2d.setColor(selectedAreaColor);
			g2d.drawRect(selectedAreaPosX, selectedAreaPosY, selectedAreaWidth, selectedAreaHeight);
		}
	}

	public static void main(String[] args){
		new iPaqVisualizer();
	}

}
