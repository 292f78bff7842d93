package com.evtavia.crescentfingerprintapp.utils;

import android.support.v4.content.FileProvider;

/**
 * Empty subclass of FileProvider with the default FileProvider behaviour.
 */
public class GenericFileProvider extends FileProvider{


}
