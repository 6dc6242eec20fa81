/*
 * Carries a region name and an optional percent for docking one view.
 */
package shiva.taglibrary.helper;

import cookxml.core.NoAdd;

public class ViewportConstraint implements NoAdd {
    public String region;
    public Float percent;
}
