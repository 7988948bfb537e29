package jp.co.ixnonia.endosnipe.arrowvision.entity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixnonia.endosnipe.arrowvision.converter.ConvertException;
import jp.co.ixnonia.endosnipe.common.parser.JavelinLogAccessor;
import jp.co.ixnonia.endosnipe.common.util.CSVTokenizer;
import jp.co.ixnonia.endosnipe.common.util.NormalDateFormatter;

/**
 * The records of every loaded log, the loaded file names and the accessors they came through.
 * Nodes of the same name from several logs are kept once, with the files of all of them.
 */
public class ArrowSource
{
    private final List<DetailInfoData> data = new ArrayList<DetailInfoData>();

    private final List<JavelinLogAccessor> files = new ArrayList<JavelinLogAccessor>();

    private final List<String> allItems = new ArrayList<String>();

    private final Map<String, NamedEntity> nodes = new LinkedHashMap<String, NamedEntity>();

    /**
     * Adds a loaded log.
     *
     * @param info the log's records
     */
    public void addDetailInfo(final DetailInfoData info)
    {
        this.data.add(info);
        this.allItems.add(info.getPath());
        for (final NamedEntity node : info.getNodes())
        {
            final NamedEntity known = this.nodes.get(node.getName());
            if (known == null)
            {
                this.nodes.put(node.getName(), node);
            }
            else
            {
                known.getLabels().addAll(node.getLabels());
            }
        }
    }

    /**
     * Adds a log loaded through an accessor.
     *
     * @param info the log's records
     * @param accessor the accessor it was read through
     */
    public void addDetailInfo(final DetailInfoData info, final JavelinLogAccessor accessor)
    {
        addDetailInfo(info);
        this.files.add(accessor);
    }

    /**
     * Loads a file in the program's own record format (.arv): one record per line,
     * <code>node,name</code>, <code>action,time,thread,type,node,name</code> or
     * <code>message,start time,end time,thread,type,from node,to node,name</code>.
     *
     * @param file the file
     * @throws ConvertException when the file cannot be read or a line is malformed
     */
    public void loadFile(final File file) throws ConvertException
    {
        final String path = file.getPath();
        final DetailInfoData info = new DetailInfoData(path);
        final Map<String, NamedEntity> fileNodes = new LinkedHashMap<String, NamedEntity>();
        int lineNumber = 0;
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                lineNumber++;
                if (line.trim().length() == 0)
                {
                    continue;
                }
                final List<String> fields = CSVTokenizer.split(line);
                final CodeLocation location = new CodeLocation(path, lineNumber, lineNumber,
                        fields, Collections.<String, String>emptyMap());
                final String kind = fields.get(0);
                if ("node".equals(kind) && fields.size() == 2)
                {
                    node(fileNodes, fields.get(1));
                }
                else if ("action".equals(kind) && fields.size() == 6)
                {
                    info.addRecord(new AccessEntity(location, fields.get(2), fields.get(3),
                            NormalDateFormatter.parse(fields.get(1)).getTime(),
                            node(fileNodes, fields.get(4)), fields.get(5), path));
                }
                else if ("message".equals(kind) && fields.size() == 8)
                {
                    info.addRecord(new IntervalRecord(location, fields.get(3), fields.get(4),
                            node(fileNodes, fields.get(5)), node(fileNodes, fields.get(6)),
                            NormalDateFormatter.parse(fields.get(1)).getTime(),
                            NormalDateFormatter.parse(fields.get(2)).getTime(), fields.get(7), path));
                }
                else
                {
                    throw new ConvertException(path + ":" + lineNumber + ": " + line, null);
                }
            }
        }
        catch (final IOException ex)
        {
            throw new ConvertException(path + ": " + ex.getMessage(), ex);
        }
        catch (final java.text.ParseException ex)
        {
            throw new ConvertException(path + ":" + lineNumber + ": " + ex.getMessage(), ex);
        }
        for (final NamedEntity node : fileNodes.values())
        {
            info.addNode(node);
        }
        addDetailInfo(info);
    }

    private static NamedEntity node(final Map<String, NamedEntity> fileNodes, final String name)
    {
        NamedEntity node = fileNodes.get(name);
        if (node == null)
        {
            node = new NamedEntity(name, "node", "");
            fileNodes.put(name, node);
        }
        return node;
    }

    /**
     * Forgets every loaded log.
     */
    public void clear()
    {
        this.data.clear();
        this.files.clear();
        this.allItems.clear();
        this.nodes.clear();
    }

    /** @return the accessors logs were loaded through */
    public JavelinLogAccessor[] getFiles()
    {
        return this.files.toArray(new JavelinLogAccessor[this.files.size()]);
    }

    /** @return the loaded logs */
    public DetailInfoData[] getDetailInfoData()
    {
        return this.data.toArray(new DetailInfoData[this.data.size()]);
    }

    /** @return the nodes of every loaded log, then their actions and messages */
    public List<ChartRecord> getRecords()
    {
        final List<ChartRecord> records = new ArrayList<ChartRecord>(this.nodes.values());
        for (final DetailInfoData info : this.data)
        {
            records.addAll(info.getRecords());
        }
        return records;
    }

    /** @return the names of the loaded files */
    public List<String> getAllItems()
    {
        return this.allItems;
    }
}
