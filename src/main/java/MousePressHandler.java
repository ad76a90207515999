/*
 * Relays mouse press and release coordinates to the owning visualizer, which uses them to start
 * and stop dragging its selected area; clicks and entries are ignored.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MousePressHandler extends MouseAdapter{

  private final iPaqVisualizer owner;

  MousePressHandler(iPaqVisualizer owner){
    this.owner=owner;
    }

  public void mousePressed(MouseEvent mouse){
    owner.mouseIsPressed(mouse.getX(), mouse.getY());
  }

  public void mouseReleased(MouseEvent mouse){
    owner.mouseIsReleased(mouse.getX(), mouse.getY());
  }

  public void mouseClicked(MouseEvent mouse){
  }

  public void mouseEntered(MouseEvent mouse){
  }

}
