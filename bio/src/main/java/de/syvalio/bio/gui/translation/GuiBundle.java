/*
 * Supplies the program's English display texts as a ListResourceBundle built from one fixed table
 * of key and text pairs. The lookup machinery of ResourceBundle reads the table through
 * getContents and answers each key from it. Rows are grouped by the window that shows them, and
 * the four substrate class keys hold the default names that SporeDialog.SubstrateClass displays
 * until an ini file gives a class another key. A key without a row here is not resolved by this
 * bundle, so each new key the code translates needs a row.
 */
package de.syvalio.bio.gui.translation;

import java.util.ListResourceBundle;

/**
 * English texts of every key the program shows, the framework's included.
 */
public class GuiBundle extends ListResourceBundle {

  private static final Object[][] CONTENTS = {
      // menus
      {"menus.file", "File"},
      {"menus.file.new", "New"},
      {"menus.file.open", "Open..."},
      {"menus.file.import", "Import..."},
      {"menus.file.save", "Save"},
      {"menus.file.saveas", "Save as..."},
      {"menus.file.exit", "Exit"},
      {"menus.case", "Case"},
      {"menus.case.new", "New"},
      {"menus.case.edit", "Edit..."},
      {"menus.case.delete", "Delete"},
      {"menus.view", "View"},
      {"menus.view.options", "Options..."},
      {"menus.help", "Help"},
      {"menus.help.help", "Help"},
      {"menus.help.about", "About"},
      // main window
      {"project.untitled", "Untitled project"},
      {"project.changed", "The project has changed. Save it?"},
      {"component", "Component"},
      {"case", "Case"},
      {"memory", "Memory"},
      {"error", "Error"},
      {"error.open", "The project cannot be opened."},
      {"error.import", "The file cannot be imported."},
      {"error.save", "The project cannot be saved."},
      // about dialog
      {"about", "About"},
      {"version", "Version"},
      // case dialog
      {"case.edit", "Edit case"},
      {"case.name", "Name"},
      {"case.startdate", "Start date"},
      {"case.startdate.tooltip", "yyyy-MM-dd; empty for a time axis in hours"},
      {"case.startdate.invalid", "The start date must be a date as yyyy-MM-dd, or empty."},
      {"case.climate", "Climate"},
      {"case.climate.load", "Load..."},
      {"case.climate.rows", "rows"},
      {"case.climate.error", "The climate file cannot be read."},
      {"case.climate.malformed", "Malformed climate row in line"},
      {"initial.rh", "Initial relative humidity"},
      {"substrate.class", "Substrate class"},
      {"ok", "OK"},
      {"cancel", "Cancel"},
      {"help", "Help"},
      // substrate classes
      {"substrate.class.0", "Substrate class 0"},
      {"substrate.class.1", "I"},
      {"substrate.class.2", "II"},
      {"substrate.class.3", "III"},
      // signal models
      {"exposition.class", "Signal model"},
      {"signal.model.interior", "Interior"},
      {"signal.model.other", "Other"},
      {"signal.model.none", "None"},
      // options dialog
      {"options", "Options"},
      {"startup", "Startup"},
      {"axis.scaling.x", "Time axis"},
      {"hours", "Hours"},
      {"quarters", "Quarters"},
      {"months", "Months"},
      {"showSystemInformation", "Show system information"},
      {"signal.limits.interior.tooltip", "Signal model: the mould index limits of the signal light"},
      {"signal.limit1", "Limit 1"},
      {"signal.limit2", "Limit 2"},
      // results
      {"mould.growth", "Mould growth"},
      {"mould.growth.rate", "Mould growth rate"},
      {"mould.index", "Mould index"},
      {"signal.limits.click", "Click for help on the signal light"},
      {"water.content.critical", "Critical water content"},
      {"water.content.spore", "Water content of the spore"},
      {"export", "Export"},
      {"export.failed", "Export failed"},
      {"copyToClipboard", "Copy to clipboard"},
      {"quarter.abbreviation", "Q"},
      // units
      {"none", "None"},
      {"time", "Time"},
      {"water.content", "Water content"},
  };

  /**
   * Called by ListResourceBundle when it first needs the entries, not once per lookup.
   */
  @Override
  protected Object[][] getContents() {
    // The shared static array itself is returned, so nothing that receives it may change its rows.
    return CONTENTS;
  }
}
