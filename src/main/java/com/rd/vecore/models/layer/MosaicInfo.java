/*
 * Holds one mosaic layer: an SEO whose own timeline is reset to start at zero and last lineTo
 * minus lineFrom, wrapped in an MGroup. A blend visual built on that group can be added over the
 * absolute range lineFrom to lineTo, and release frees the group's children, the SEO and the
 * blend.
 */
package com.rd.vecore.models.layer;

import com.rd.vecore.models.VisualFilterConfig;
import com.rd.xpk.editor.modal.BlendVisualM;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.SEO;

public class MosaicInfo {

    private SEO seo;
    private MGroup group;
    private int lineFrom;
    private int lineTo;
    private BlendVisualM blendVisual;

    private MosaicInfo() {
    }

    public SEO getSeo() {
        return seo;
    }

    /**
     * seo is released but its field is kept, unlike group and blendVisual, which are set to null.
     */
    public void release() {

        if (null != group) {
            group.removeAllChildren();
            group = null;
        }

        if (null != seo) {
            seo.release();
        }

        if (null != blendVisual) {
            blendVisual.release();
            blendVisual = null;
        }
    }


    /**
     * seo must not be null. Example: lineFrom 100 and lineTo 250 give the SEO a local timeline of
     * 0 to 150, while createBlend places the blend at 100 to 250.
     */
    public MosaicInfo(SEO seo, int lineFrom, int lineTo) {
        super();
        this.seo = seo;
        this.seo.setTimeline(0, lineTo - lineFrom);
        this.group = new MGroup(this.seo);
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
    }

    /**
     * Each call builds a new blend on the group and stores it in blendVisual, which getBlendVisual
     * returns and release frees.
     */
    public BlendVisualM createBlend() {
        VisualFilterConfig v = new VisualFilterConfig(65554);
        blendVisual = new BlendVisualM(4, group);
        blendVisual.setTimeline(lineFrom, lineTo);
        blendVisual.applyImageTiming(v.getFilterType(), v.toVisualParams());
        return blendVisual;
    }

    public BlendVisualM getBlendVisual() {
        return blendVisual;
    }

    @Override
    public String toString() {
        return "ExtMosaic{" +
                "mSEO=" + seo +
                ", mMGroup=" + group +
                ", lineFrom=" + lineFrom +
                ", lineTo=" + lineTo +
                '}';
    }
}
