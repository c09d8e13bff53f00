// Stand-in for UpdateAppUtils' update settings (not served by a registry): a forced update cannot
// be dismissed and has no cancel button; alwaysShowDownLoadDialog keeps the dialog up after the
// update button was pressed.
package model;

public class UpdateConfig {
    public boolean force;
    public boolean alwaysShowDownLoadDialog;

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setAlwaysShowDownLoadDialog(boolean alwaysShowDownLoadDialog) {
        this.alwaysShowDownLoadDialog = alwaysShowDownLoadDialog;
    }
}
