/*
 * Camera viewfinder that shows live video full screen. On the Decode command or the FIRE key, it
 * grabs one still frame and hands it, or the error, to onSnapshot. Any command, Back included,
 * closes the player, so each instance captures at most once, and Back reports a null image with a
 * null error.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public abstract class SnapshotCanvas extends Canvas implements CommandListener { 

	private Command backCommand = new Command("Back", Command.BACK, 0);
	private Command decodeCommand = new Command("Decode", Command.SCREEN, 0);
	private VideoControl videoControl;
	private Player player;
	public abstract void onSnapshot(Image snapshot,Exception snapshotDecodeError);
	private static final String snapshotEncoding = null;
	
	public static void checkSnapshotSupport() throws IOException{
		// Fails early when the platform lists no snapshot encodings.
		String encodings = System.getProperty("video.snapshot.encodings"); 
		if(encodings == null || encodings.length() == 0) throw new IOException("No snapshot.");
	}
		
	public SnapshotCanvas() throws Exception {                              
		player = Manager.createPlayer("capture://image");
		// If preparing the player or finding its video control fails, the player is closed before
		// the exception is rethrown, so a failed constructor leaves no open camera.
		try{
		player.prefetch(); 
		player.realize(); 
		videoControl=(VideoControl) player.getControl("VideoControl");
		if(videoControl==null) throw new Exception("No Video");
		}catch(Exception x){
			player.close();
			throw x;
		}
		videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
		videoControl.setDisplayFullScreen(true);
		videoControl.setVisible(true); 
		addCommand(backCommand);
		addCommand(decodeCommand);
		setCommandListener(this);
		player.start(); 
	}
	public void paint(Graphics g){
	}
	public void keyPressed(int keyCode){
		int action=getGameAction(keyCode);
		if(action==Canvas.FIRE){
			commandAction(decodeCommand,this);
		}
	}
	public void commandAction(Command c, Displayable d){
		Image snapshot=null;
		Exception snapshotDecodeError=null;
		if(c==decodeCommand){
			try{
			// A null encoding asks the device for its default snapshot format.
			byte[] imageBytes = videoControl.getSnapshot(snapshotEncoding);
			snapshot=Image.createImage(imageBytes, 0, imageBytes.length);
			imageBytes=null;
			}catch(Exception x){
				snapshot=null;
				snapshotDecodeError=x;
			}
		}
		if(player!=null){
			player.close(); 
			player=null;
		}
		videoControl=null;
		onSnapshot(snapshot,snapshotDecodeError);
	}
}
