/*
 * Three independent boolean switches, all false until set; each new ModuleConfig creates its own
 * ToggleSettings, though its copy constructor shares one between the copy and its source.
 */
package app.cache.config;

public class ToggleSettings {

    private boolean flagOne;
    private boolean flagTwo;
    private boolean flagThree;

    public void setFlagOne(boolean flagOne) {
        this.flagOne = flagOne;
    }

    public boolean getFlagOne() {
        return this.flagOne;
    }

    public void setFlagTwo(boolean flagTwo) {
        this.flagTwo = flagTwo;
    }

    public boolean getFlagTwo() {
        return this.flagTwo;
    }

    public void setFlagThree(boolean flagThree) {
        this.flagThree = flagThree;
    }

    public boolean getFlagThree() {
        return this.flagThree;
    }
}
