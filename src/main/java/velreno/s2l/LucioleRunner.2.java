package velreno.s2l;

import java.io.IOException;

/**
 * Launches luciole on the same derived file name and main node as the menu.
 */
class LucioleRunner extends Thread {

    private final s2lguiMenu menu;

    LucioleRunner(s2lguiMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        String fname;
        if (menu.lustreFileName.getText().trim().equals("")) {
            fname = "newLustre.lus";
        } else {
            fname = menu.lustreFileName.getText().trim() + ".lus";
        }
        menu.mainNodeName = menu.mainNodeNameTextField.getText();
        String com = "luciole " + fname + " " + menu.mainNodeName;

        try {
            // Start luciole
            String s = new String();
            String s2 = new String();


            // The process is neither waited for nor read from.
            @SuppressWarnings("unused")
            Process process = Runtime.getRuntime().exec(com);
        } catch (IOException eb) {
        }
    }
};
