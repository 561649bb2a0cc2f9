/*
 * Holds named int constants for the cast controller, intro overlay and theme styles and for their
 * text appearances. As static final primitives with constant values, they are inlined into the
 * code that uses them, so changing one means recompiling those callers.
 */
package cast.framework.internal;

public final class CastStyles {

    public static final int CastExpandedController = 2131886367;
    public static final int CastIntroOverlay = 2131886368;
    public static final int CastMiniController = 2131886369;
    public static final int CustomCastTheme = 2131886371;
    public static final int TextAppearance_CastExpandedController_AdInProgressLabel = 2131886581;
    public static final int TextAppearance_CastExpandedController_AdLabel = 2131886582;
    public static final int TextAppearance_CastIntroOverlay_Button = 2131886583;
    public static final int TextAppearance_CastIntroOverlay_Title = 2131886584;
    public static final int TextAppearance_CastMiniController_Subtitle = 2131886585;
    public static final int TextAppearance_CastMiniController_Title = 2131886586;
}
