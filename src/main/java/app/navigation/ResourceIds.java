/*
 * Groups attribute resource ids into fixed public arrays; one id recurs in three of the arrays and
 * another in two.
 */
package app.navigation;

/**
 * Arrays of attribute resource ids.
 */
public final class ResourceIds {

  public static final int[] primaryAttrs = {2130968733, 2130969524};
  public static final int[] secondaryAttrs =
      {2130968733, 2130969449, 2130969524};
  public static final int[] tintAttrs = {2130969367, 2130969403};
  public static final int[] accentAttrs = {2130969524};
}
