package brinofen.bodyshapephotoeditor.Subfile;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Helpers for GPUImage filters.
 */
public class GPUImageFilterTools {

    /**
     * Made for the filter that a screen's controls adjust.
     */
    public static class FilterAdjuster {
        public FilterAdjuster(GPUImageFilter filter) {
        }
    }
}
