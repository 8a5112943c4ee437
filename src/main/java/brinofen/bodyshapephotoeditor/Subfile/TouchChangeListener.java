package brinofen.bodyshapephotoeditor.Subfile;

/**
 * Told when a touch on a divider ends.
 */
public interface TouchChangeListener {
    void TouchUP();
}
