package drone;

import app.preview.AppContext;

import org.junit.rules.ExternalResource;

import java.io.IOException;

/**
 * The drone's command link (CommandServer) on the app's command port for a test class: up before
 * the app starts, so that its link comes up at once, and closed after the class.
 */
public class DroneLink extends ExternalResource {

    public CommandServer server;

    @Override
    protected void before() throws IOException {
        server = new CommandServer(AppContext.COMMAND_PORT);
    }

    @Override
    protected void after() {
        try {
            server.close();
        } catch (IOException e) {
            // after() cannot throw a checked exception, so a failed close becomes a test failure.
            throw new AssertionError(e);
        }
    }
}
