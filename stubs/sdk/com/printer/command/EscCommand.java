/* Stand-in for the label printer SDK's EscCommand: the app only uses its ENABLE switch (ON/OFF),
 * which LabelCommand.addTear takes. */
package com.printer.command;

public class EscCommand {

    public enum ENABLE {
        OFF(0), ON(1);

        private final int value;

        ENABLE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
