// Stand-in for the QuickAction library's ActionItem (net.londatiga.android, not served; the fork
// the first commit uses keeps the obfuscated names a() and b()): an action id and the string
// resource of its title.
package net.londatiga.android;

public class ActionItem {

    private final int actionId;
    private final int titleRes;

    public ActionItem(int actionId, int titleRes) {
        this.actionId = actionId;
        this.titleRes = titleRes;
    }

    /**
     * The action id.
     */
    public int a() {
        return actionId;
    }

    /**
     * The string resource of the title.
     */
    public int b() {
        return titleRes;
    }
}
