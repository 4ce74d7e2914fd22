// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A config file read and written with snakeyaml; keys are kept as text, in file order. */
public class FileConfiguration extends ConfigurationSection {

    private FileConfiguration(Map<String, Object> values) { super(values); }

    public static FileConfiguration load(File file) {
        if (!file.exists()) return new FileConfiguration(new LinkedHashMap<>());
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Object root = new Yaml().load(in);
            return new FileConfiguration(root instanceof Map<?, ?> map ? keysAsText(map) : new LinkedHashMap<>());
        } catch (IOException e) {
            // A read failure throws here, whereas Bukkit's YamlConfiguration.loadConfiguration
            // logs it and returns an empty configuration.
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> keysAsText(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(String.valueOf(k), v instanceof Map<?, ?> m ? keysAsText(m) : v));
        return result;
    }

    /**
     * Bukkit's save(File) declares a checked IOException instead.
     */
    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(values, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
