/*
 * Contract for holding an index definition as text, which can be set directly or read whole from a
 * stream or file, and read back as a string.
 */
package org.raldafen.elasticwrapper.queries;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public interface IndexDefinition {
    public String getDefinition ();
    public void setDefinition (InputStream stream) throws IOException;
    public void setDefinition (File f) throws IOException, FileNotFoundException;
    public void setDefinition (String definition);
}
