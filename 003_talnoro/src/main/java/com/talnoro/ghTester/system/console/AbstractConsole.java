package com.talnoro.ghTester.system.console;

import com.talnoro.ghTester.runtime.ConsoleEvent;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Very similar to the way a stream works, but includes context information
 * along with the categorisation to allow logic to branch on this information.
 *
 */
public abstract class AbstractConsole implements Console
{
    /**
     * A copy-on-write set: a listener added twice is notified once, and a listener may add or
     * remove listeners from inside outputChanged. The loop in fireOutputChanged sees the listeners
     * present when it began.
     */
    private final Collection<ConsoleListener> m_listeners = new CopyOnWriteArraySet<ConsoleListener>();

    @Override
    public void addConsoleListener(ConsoleListener listener)
    {
        m_listeners.add(listener);
    }

    protected void fireOutputChanged(ConsoleEvent newText)
    {
        for (ConsoleListener cl : m_listeners)
        {
            cl.outputChanged(newText);
        }
    }

    protected void removeAllListeners()
    {
        m_listeners.clear();
    }

    @Override
    public void removeConsoleListener(ConsoleListener listener)
    {
        m_listeners.remove(listener);
    }

    /**
     * Writes the message for the given event.
     *
     * @param event
     *            The context in which this message is transmitted.
     * @param message
     *            The message to transmit.
     */
    abstract protected void write(ConsoleEvent event, String message);

    @Override
    public final void writeln(ConsoleEvent event)
    {
        // Goes through the two-argument form so that subclasses overriding it, such as
        // StandardConsole, handle this path as well.
        writeln(event, event.getRenderedMessage());
    }

    /**
     * Writes the message for the given event followed by a line break.
     *
     * @param event
     *            The context in which this message is transmitted.
     * @param message
     *            The message to transmit.
     */
    protected void writeln(ConsoleEvent event, String message)
    {
        // A null message still writes a line break.
        write(event, message == null ? "\n" : message + "\n");
    }

    @Override
    public void dispose()
    {
        // nothing to do;
    }
}
