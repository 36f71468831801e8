/*
 * Non-instantiable helper that fixes INTERIOR as the fallback signal model and lists the three
 * selectable models, INTERIOR, OTHER and NONE. Lookups by id or id string delegate to SignalModel
 * with that fallback.
 */
package de.syvalio.bio.gui;

import de.syvalio.post.data.SignalModel;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"UtilityClass", "StaticMethodOnlyUsedInOneClass"})
public final class BioSignalModel {

  private BioSignalModel() {
    // hide constructor
  }


  private static final SignalModel DEFAULT = SignalModel.INTERIOR;

  public static SignalModel[] getAll() {
    // A new array is built on each call, so callers may modify it freely.
    return new SignalModel[]{SignalModel.INTERIOR, SignalModel.OTHER, SignalModel.NONE};
  }

  public static SignalModel of(int id) {
    return SignalModel.of(id, DEFAULT);
  }

  public static SignalModel ofIdString(@Nullable String idString) {
    return SignalModel.ofIdString(idString, DEFAULT);
  }

}
