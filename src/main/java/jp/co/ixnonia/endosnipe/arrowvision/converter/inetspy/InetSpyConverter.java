package jp.co.ixnonia.endosnipe.arrowvision.converter.inetspy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jp.co.ixnonia.endosnipe.arrowvision.converter.ConvertException;
import jp.co.ixnonia.endosnipe.common.util.CSVTokenizer;

/**
 * Converts an InetSpy log into the program's record format (.arv). The log starts with the
 * line <code>InetSpy File Header</code>; each further line is one exchange:
 * <code>time,source host,destination host,what was sent</code>. Each exchange becomes a message
 * from the source host to the destination host, on the source host's thread.
 */
public class InetSpyConverter
{
    private static final String HEADER = "InetSpy File Header";

    private final File outputDirectory;

    /**
     * @param outputDirectory where the .arv file is written; null writes it beside the log
     */
    public InetSpyConverter(final File outputDirectory)
    {
        this.outputDirectory = outputDirectory;
    }

    /**
     * Writes <code>&lt;log name&gt;.arv</code>.
     *
     * @param fileName the InetSpy log
     * @return the .arv file
     * @throws ConvertException when the log cannot be read or a line is malformed
     */
    public File convert(final String fileName) throws ConvertException
    {
        final File input = new File(fileName);
        final File directory = (this.outputDirectory == null) ? input.getAbsoluteFile().getParentFile()
                : this.outputDirectory;
        final File output = new File(directory, input.getName() + ".arv");
        final Set<String> hosts = new LinkedHashSet<String>();
        final List<String> messages = new ArrayList<String>();
        try (BufferedReader reader = Files.newBufferedReader(input.toPath(), StandardCharsets.UTF_8))
        {
            String line = reader.readLine();
            if (line == null || !line.startsWith(HEADER))
            {
                throw new ConvertException(fileName + ":1: " + line, null);
            }
            int lineNumber = 1;
            while ((line = reader.readLine()) != null)
            {
                lineNumber++;
                if (line.trim().length() == 0)
                {
                    continue;
                }
                final List<String> fields = CSVTokenizer.split(line);
                fields.replaceAll(String::trim);
                if (fields.size() != 4)
                {
                    throw new ConvertException(fileName + ":" + lineNumber + ": " + line, null);
                }
                hosts.add(fields.get(1));
                hosts.add(fields.get(2));
                messages.add(csv("message", fields.get(0), fields.get(0), fields.get(1), "call",
                        fields.get(1), fields.get(2), fields.get(3)));
            }
        }
        catch (final IOException ex)
        {
            throw new ConvertException(fileName + ": " + ex.getMessage(), ex);
        }
        try (PrintWriter writer = new PrintWriter(output, "UTF-8"))
        {
            for (final String host : hosts)
            {
                writer.println(csv("node", host));
            }
            for (final String message : messages)
            {
                writer.println(message);
            }
        }
        catch (final IOException ex)
        {
            throw new ConvertException(output + ": " + ex.getMessage(), ex);
        }
        return output;
    }

    private static String csv(final String... fields)
    {
        final StringBuilder builder = new StringBuilder();
        for (final String field : fields)
        {
            if (builder.length() > 0)
            {
                builder.append(',');
            }
            builder.append('"').append(field.replace("\"", "\"\"")).append('"');
        }
        return builder.toString();
    }
}
