/*
 * Turns a compact host-list line such as "node[001-002,005],head" into one machine name per line
 * and writes the names to three files in the working directory. The path comes from the first
 * program argument, and only the first line of that file is read. generateMachineFile scans that
 * line, hands each bracketed list to getSubMachines, and collects the names in order. The first
 * name goes to database.conf, the rest to machines.conf, and all of them to nodes.pbs.
 */
package main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Main {
    
    /**
     * Set from args[0] before generateMachineFile runs; the empty default is never opened because
     * main returns when no argument is given.
     */
    private static String nodesFilePath = "";
    private static String machineFileName = "machines.conf";
    private static String databaseFileName = "database.conf";
    public static final String newLine = "\n";

    public static void main(String[] args) {
        
        if (args.length > 0) {
        
            nodesFilePath = args[0];
            generateMachineFile();
        
        }
    }

    private static void generateMachineFile() {
        FileReader file = null;

        try {
            file = new FileReader(nodesFilePath);
            BufferedReader buff = new BufferedReader(file);
            // Only the first line is parsed; anything after it is ignored.
            String text = buff.readLine();
            ArrayList<String> machines = new ArrayList<>();
            String currentChar;
            String currentMachine = "";

            if (text != null && !text.isEmpty()) {
                for (int i = 0; i < text.length(); i++) {
                    currentChar = text.substring(i, i + 1);

                    // Characters gathered so far become the prefix for every entry inside the
                    // brackets, so "node[" gives the prefix "node".
                    if (currentChar.equals("[")) {
                        PairMachines pair = getSubMachines(currentMachine, i + 1, text.substring(i + 1));
                        
                        currentMachine = "";
                        // machineTextIndex is the position just after "]", and the loop's i++ then
                        // also steps over that next character, normally the separating comma. For
                        // "node[001-002,005],head" the "]" is at 16, i becomes 17 (the comma), and
                        // scanning resumes at 18 with "h".
                        i = pair.machineTextIndex;
                        machines.addAll(pair.machines);

                    } else if (currentChar.equals(",")) {
                        machines.add(currentMachine);
                        currentMachine = "";

                    } else if (currentChar.equals("]")) {
                        machines.add(currentMachine);
                        currentMachine = "";
                        break;

                    } else {
                        currentMachine += currentChar;

                    }

                }

                // Adds the trailing name that has no comma after it, such as "head" in the
                // example.
                if (!currentMachine.isEmpty()) {
                    machines.add(currentMachine);
                }

            }

            buff.close();
            file.close();
            writeResult(machines);
            writeMachineList(machines);

        } catch (Exception ex) {
            // Any failure, including an unparsable range number, is only logged, and in that case
            // no output file is written.
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    // Expands a bracketed list such as "001-003,007]" into machine names prefixed with currentMachine
    private static PairMachines getSubMachines(String currentMachine, int initIndex, String substring) {
        PairMachines pair = new PairMachines();
        String currentSubMachine = "";

        if (!substring.isEmpty()) {

            for (int j = 0; j < substring.length(); j++) {
                String currentChar = substring.substring(j, j + 1);

                switch (currentChar) {
                    case ",":
                        if (currentSubMachine.contains("-")) {
                            String[] range = currentSubMachine.split("-");

                            // Both ends are parsed as integers and re-padded to three digits, so
                            // "8-10" yields 008, 009, 010 whatever width the input used; a range
                            // whose start exceeds its end adds nothing.
                            for (int v = Integer.parseInt(range[0]); v <= Integer.parseInt(range[1]); v++) {
                                pair.machines.add(currentMachine + String.format("%03d", v));
                            }

                        } else {
                            // A single entry is appended exactly as typed, so leading zeros are
                            // kept.
                            pair.machines.add(currentMachine + currentSubMachine);

                        }

                        currentSubMachine = "";
                        break;
                    case "]":
                        if (currentSubMachine.contains("-")) {
                            String[] range = currentSubMachine.split("-");

                            for (int v = Integer.parseInt(range[0]); v <= Integer.parseInt(range[1]); v++) {
                                pair.machines.add(currentMachine + String.format("%03d", v));
                            }

                        } else {
                            pair.machines.add(currentMachine + currentSubMachine);

                        }

                        // Index of the character after "]" within the whole line: the bracket
                        // content starts at initIndex, so "]" sits at initIndex + j.
                        pair.machineTextIndex = initIndex + j + 1;
                        return pair;
                    default:
                        currentSubMachine += currentChar;
                        break;
                }

            }

        }

        // Reached when no "]" closes the list.
        return null;
    }

    private static void writeMachineList(ArrayList<String> machines) throws IOException {
        FileWriter mpiStream = new FileWriter("nodes.pbs");
        BufferedWriter mpiBuffer = new BufferedWriter(mpiStream);

        // With an empty list the file is still created, left empty.
        if (machines.size() > 0) {

            for (String mac : machines) {
                mpiBuffer.write(mac + newLine);
            }

        }

        mpiBuffer.flush();
        mpiBuffer.close();
        mpiStream.close();

    }

    /**
     * Splits the list by order: the first machine is written to database.conf and every later one
     * to machines.conf. Both files are created even when the list is empty.
     */
    private static void writeResult(ArrayList<String> machines) throws IOException {
        FileWriter mpiStream = new FileWriter(machineFileName);
        BufferedWriter mpiBuffer = new BufferedWriter(mpiStream);
        FileWriter databaseStream = new FileWriter(databaseFileName);
        BufferedWriter databaseBuffer = new BufferedWriter(databaseStream);
        
        if (machines.size() > 0) {
            databaseBuffer.write(machines.get(0) + newLine);
            
            boolean firstMachine = true;
            for (String mac : machines) {
                if (firstMachine) {
                    firstMachine = false;
                    continue;
                }
                mpiBuffer.write(mac + newLine);
            }
            
        }
        
        mpiBuffer.flush();
        mpiBuffer.close();
        mpiStream.close();
        
        databaseBuffer.flush();
        databaseBuffer.close();
        databaseStream.close();
    }

    /**
     * Result of getSubMachines: the expanded names plus the line position where scanning should
     * resume.
     */
    private static class PairMachines {

        int machineTextIndex = -1;
        ArrayList<String> machines = new ArrayList<>();

    }

}
