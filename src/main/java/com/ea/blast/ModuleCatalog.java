package com.ea.blast;

/**
 * Ids of the input modules known to native code.
 */
class ModuleCatalog {
    static final int kModuleTypeIdPhysicalKeyboard = 1;
}
