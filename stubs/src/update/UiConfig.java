// Stand-in for UpdateAppUtils' dialog settings (not served by a registry): a forced update cannot
// be dismissed and has no cancel button; alwaysShowDialog keeps the dialog up after the update
// button was pressed.
package update;

public class UiConfig {
    boolean force;
    boolean alwaysShowDialog;

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setAlwaysShowDialog(boolean alwaysShowDialog) {
        this.alwaysShowDialog = alwaysShowDialog;
    }
}
