/*
 * Tests Main.main by writing a node list to a temporary file, passing its path as the only
 * argument, and reading the three output files from the working directory. Each test starts with
 * those outputs deleted, so if a file exists afterwards, the run wrote it. The cases cover range
 * expansion on the first line, a line ending in a range, an empty first line, and runs with no
 * argument or a missing file.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs in surefire's working directory, target/work, where the program writes its files.
public class MainTest {

    private static final Path DATABASE = Paths.get("database.conf");
    private static final Path MACHINES = Paths.get("machines.conf");
    private static final Path NODES = Paths.get("nodes.pbs");

    @Rule
    public TemporaryFolder input = new TemporaryFolder();

    /**
     * Output files outlive each test in the shared working directory, so clearing them first is
     * what lets assertNothingWritten see any write.
     */
    @Before
    public void removeOutput() throws IOException {
        Files.deleteIfExists(DATABASE);
        Files.deleteIfExists(MACHINES);
        Files.deleteIfExists(NODES);
    }

    private String run(String nodes) throws IOException {
        File nodesFile = input.newFile();
        Files.writeString(nodesFile.toPath(), nodes);
        Main.main(new String[] {nodesFile.getPath()});
        return Files.readString(MACHINES);
    }

    private static void assertNothingWritten() {
        assertFalse(Files.exists(DATABASE));
        assertFalse(Files.exists(MACHINES));
        assertFalse(Files.exists(NODES));
    }

    @Test
    public void expandsFirstLineIntoDatabaseAndMachines() throws IOException {
        // Only the first line is read: its first name, node001, goes to database.conf alone, the
        // rest to machines.conf, and nodes.pbs holds both in that order.
        String machines = run("node[001-003,7],gpu[01-02],master\nignored,line\n");

        assertEquals("node001\n", Files.readString(DATABASE));
        assertEquals("node002\nnode003\nnode7\ngpu001\ngpu002\nmaster\n", machines);
        assertEquals("node001\n" + machines, Files.readString(NODES));
    }

    @Test
    public void lineEndingInBracketGroupWritesNoEmptyName() throws IOException {
        assertEquals("y009\ny010\n", run("x,y[9-10]"));
        assertEquals("x\n", Files.readString(DATABASE));
    }

    @Test
    public void emptyFirstLineTruncatesAllFiles() throws IOException {
        // Pre-filling machines.conf with old shows the run replaces existing content rather than
        // keeping or appending to it.
        Files.writeString(MACHINES, "old\n");

        assertEquals("", run("\nnode1\n"));
        assertEquals("", Files.readString(DATABASE));
        assertEquals("", Files.readString(NODES));
    }

    @Test
    public void noArgumentWritesNothing() {
        Main.main(new String[0]);

        assertNothingWritten();
    }

    @Test
    public void missingNodesFileWritesNothing() {
        // The name is never created under the temporary root, so the path is sure to be absent.
        Main.main(new String[] {new File(input.getRoot(), "absent").getPath()});

        assertNothingWritten();
    }
}
