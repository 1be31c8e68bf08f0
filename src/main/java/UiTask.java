/*
 * Base for per-frame UI tasks kept in Display2.uiTasks. Subclasses supply update and draw, and
 * register or unregister add or remove the task.
 */
import javax.microedition.lcdui.Graphics;

public abstract class UiTask
{

    public UiTask()
    {
        active = false;
        priority = -1;
    }

    public abstract void update();

    public abstract void draw(Graphics g);

    public final void register()
    {
        Display2.uiTasks.addElement(this);
    }

    public void unregister()
    {
        Display2.uiTasks.removeElement(this);
    }

    public boolean active;
    public short priority;
}
