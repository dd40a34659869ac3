/*
 * Holds an index definition as a string and serves as QueryData, using that definition as the
 * request body and a single index as the URL; each setter replaces any earlier definition.
 */
package org.raldafen.elasticwrapper.queries.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.raldafen.elasticwrapper.queries.IndexDefinition;
import org.raldafen.elasticwrapper.queries.QueryData;

public class IndexDefinitionImpl extends QueryData implements IndexDefinition {

    private String _indexDefinition;

    @Override
    public String getDefinition() {
        return _indexDefinition;
    }

    @Override
    public String getQuery () {
        // Returns the definition, not anything stored through setQuery.
        return getDefinition();
    }

    @Override
    public void setDefinition (File f) throws IOException, FileNotFoundException {
        // try-with-resources closes the file stream even when reading fails.
        try (FileInputStream stream = new FileInputStream(f)) {
            setDefinition(stream);
        }
    }

    @Override
    public void setDefinition (InputStream stream) throws IOException {
        if (stream==null) {
            throw new IllegalArgumentException("stream is null");
        }

        StringBuilder sb = new StringBuilder();

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        String line;
        // readLine drops line endings, so lines are joined with no separator, and bytes are
        // decoded with the platform default charset.
        while ((line=reader.readLine())!=null) {
            sb.append(line);
        }

        _indexDefinition = sb.toString();
    }

    @Override
    public void setDefinition(String definition) {
        _indexDefinition = definition;
    }

    @Override
    public String getUrl() {
        // With zero indexes this check passes, but get(0) then throws IndexOutOfBoundsException; a
        // single index "geo" gives "/geo".
        if (_indexes.size()>1) {
            throw new IllegalArgumentException("Cant create number of indexes");
        }
        return "/" + _indexes.get(0);
    }
}
