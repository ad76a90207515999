/*
 * Forwards each mouse drag position to the owning visualizer's mouseIsDragged, so dragging can
 * move its selection; plain moves are ignored.
 */
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class MouseDragHandler extends MouseMotionAdapter{

    private final iPaqVisualizer owner;

    MouseDragHandler (iPaqVisualizer owner){
        this.owner = owner;
    }

    public void mouseDragged(MouseEvent mouse){
        owner.mouseIsDragged(mouse.getX(),mouse.getY());
    }

    public void mouseMoved(MouseEvent mouse){
    }

}
