/*
 * Converts the elements produced by a JavelinParser into chart records (IntervalRecord for calls,
 * returns and caught throws, AccessEntity for reads, writes, throws and events) plus the set of
 * named nodes they connect. convertFile or convertAccessor first sets the log path, then opens and
 * initializes a parser, and then runs convertElements. That loop dispatches each element by its
 * log ID type to a convertXxx method. Each converter checks the field count, filters by the static
 * startTime/endTime range, and builds its record through createMethodEntity or createAccessEntity,
 * which register nodes in the shared nodes map. Throw entries wait in pendingThrows until a Catch
 * with the same thread, class and method pairs with them. Both maps live on the instance and are
 * not cleared between conversions.
 */
package jp.co.ixnonia.endosnipe.arrowvision.converter.javelin;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPluginProvider;
import jp.co.ixnonia.endosnipe.arrowvision.MessageBundle;
import jp.co.ixnonia.endosnipe.arrowvision.converter.ConvertException;
import jp.co.ixnonia.endosnipe.arrowvision.entity.AccessEntity;
import jp.co.ixnonia.endosnipe.arrowvision.entity.ChartRecord;
import jp.co.ixnonia.endosnipe.arrowvision.entity.CodeLocation;
import jp.co.ixnonia.endosnipe.arrowvision.entity.DetailInfoData;
import jp.co.ixnonia.endosnipe.arrowvision.entity.IntervalRecord;
import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;
import jp.co.ixnonia.endosnipe.common.logger.ENdoSnipeLogger;
import jp.co.ixnonia.endosnipe.common.parser.JavelinLogAccessor;
import jp.co.ixnonia.endosnipe.common.parser.JavelinLogColumnNum;
import jp.co.ixnonia.endosnipe.common.util.NormalDateFormatter;
import jp.co.ixnonia.endosnipe.javelin.parser.JavelinLogElement;
import jp.co.ixnonia.endosnipe.javelin.parser.JavelinParser;
import jp.co.ixnonia.endosnipe.javelin.parser.ParseException;

/**
 * javelin.logを変換するクラスです。
 * 
 */
public class JavelinLogConverter implements JavelinLogColumnNum
{
    private static final ENdoSnipeLogger logger =
                                                  ENdoSnipeLogger.getLogger(
                                                          JavelinLogConverter.class,
                                                          ArrowVisionPluginProvider.PROVIDER);
    /**
     * Path of the log being converted; setLogPath sets it. It becomes the source of
     * DetailInfoData, of every CodeLocation and record, and appears in read and close error
     * messages.
     */
    private String logPath;
    private File logFile;

    /**
     * クラス名にメソッド名を付加するかどうかを表すフラグです。
     */
    private final boolean qualifyNames;

    /**
     * [スレッド名+クラス名+メソッド名]をキーとするthrowエントリ一覧。
     * キーが一致するcatchエントリを検出した場合に項目を削除する。
     */
    private final Map<ThreadMethodKey, JavelinLogElement> pendingThrows =
                                                                              new HashMap<ThreadMethodKey, JavelinLogElement>();

    /**
     * クラス／オブジェクトのエントリ一覧。
     */
    private final Map<String, NamedEntity> nodes =
                                                 new LinkedHashMap<String, NamedEntity>();

    /**
     * Evaluates to 14: the 16-character display width minus the two-character ".." marker, so a
     * truncated field value plus the marker is exactly 16 characters.
     */
    private static final int valueLimit =
                                              16
                                                      - "..".length();

    /**
     * This is the platform separator. A field value broken with a different separator counts as a
     * single line in appendFieldValue.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Both message texts are resolved once when the class loads and are passed as the key argument
     * of formatLogError.
     */
    private static final String formatErrorKey =
                                                 MessageBundle.getMessage("0000_actionLogError_actionLogFileFormatError");
    private static final String unconvertableLogKey =
                                                      MessageBundle.getMessage("0000_actionLogError_unconvertableLogAppear");

    /**
     * Bounds used by isInRange, where null means that side is open. They are static, so every
     * converter instance shares them.
     */
    private static Date startTime;
    private static Date endTime;

    /**
     * 引数が１つのコンストラクタ。<br />
     *
     * @param qualifyNames クラス名にメソッド名を付加する場合、<code>true</code>
     */
    public JavelinLogConverter(final boolean qualifyNames)
    {
        this.qualifyNames = qualifyNames;
    }

    /**
     * javelin.logのパスを設定します。<br />
     * @param logPath パス
     */
    private void setLogPath(final String logPath)
    {
        this.logPath = logPath;
        // logFile is used only for its file name in formatLogError, so it must be set before any
        // format error can be reported.
        this.logFile = new File(this.logPath);
    }

    /**
     * javelin.logのログIDから後処理を実行します。<br />
     *
     * @param  parser  javelin.logのパーサ。
     * @return         変換後の要素。
     * @throws ConvertException 変換時に上位層に例外伝播する場合
     */
    public final DetailInfoData convertElements(final JavelinParser parser)
            throws ConvertException
    {
        // The result is keyed by logPath, so convertFile or convertAccessor should have called
        // setLogPath first.
        DetailInfoData result = new DetailInfoData(this.logPath);
        try
        {
            JavelinLogElement element = null;
            // Reads until the parser returns null. Each element is added to the result even when
            // no record is produced for it.
            while ((element = parser.nextElement()) != null)
            {
                ChartRecord entity = null;
                String logIDType = element.getLogIDType();
                // Log ID types are compared as six-character padded strings, trailing spaces
                // included, so "Call" without padding would fall through to the format error
                // branch.
                if ("Call  ".equals(logIDType))
                {
                    entity = this.convertCall(element);
                }
                else if ("Return".equals(logIDType))
                {
                    entity = this.convertReturn(element);
                }
                else if ("Read  ".equals(logIDType))
                {
                    entity = this.convertAccess(element, "read");
                }
                else if ("Write ".equals(logIDType))
                {
                    entity = this.convertAccess(element, "write");
                }
                else if ("Throw ".equals(logIDType))
                {
                    entity = this.convertThrow(element);
                }
                else if ("Catch ".equals(logIDType))
                {
                    entity = this.convertCatch(element);
                }
                else if ("Event ".equals(logIDType))
                {
                    entity = this.convertEvent(element);
                }
                else
                {
                    // 未知のログIDの場合はフォーマットエラーを出力する
                    String message =
                                     this.formatLogError(formatErrorKey, "", element.getStartLogLine(),
                                             null);

                    logger.error(message);
                }

                // A null entity means the entry was malformed, fell outside the time range, was a
                // Catch with no pending Throw, or had an unknown log ID type.
                if (entity != null)
                {
                    result.addRecord(entity);
                }

                result.addElement(element);
            }
        }
        catch (IOException ex)
        {
            // A read failure is logged with the log path and wrapped, which stops the conversion;
            // records already added are discarded with the unreturned result.
            final String message =
                                   MessageFormat.format(
                                           MessageBundle.getMessage("0008_readingLogFileError"),
                                           this.logPath);

            logger.error(message);
            throw new ConvertException(message, ex);
        }
        catch (ParseException ex)
        {
            // A ParseException from any converter (a time that isInRange let through but the date
            // parser later rejects) aborts the whole conversion; pendingThrows keeps whatever it
            // held.
            throw new ConvertException(ex.getMessage(), ex);
        }

        // ノードを登録する
        for (final NamedEntity node : this.nodes.values())
        {
            // Nodes are added after the loop in LinkedHashMap insertion order, that is, the order
            // in which records first referenced them. The map also holds nodes from earlier
            // conversions on this instance.
            result.addNode(node);
        }

        return result;
    }

    /**
     * Callエントリをエンティティに変換します。
     * 変換中に例外が発生した場合はParseExceptionを発生します。
     * @param  element      javelin.logの要素
     * @return              変換後の要素
     * @throws ParseException 変換時の例外
     */
    private ChartRecord convertCall(final JavelinLogElement element)
            throws ParseException
    {
        int startLine = element.getStartLogLine();
        int endLine = element.getEndLogLine();
        List<String> infoElem = element.getBaseInfo();

        // A Call needs exactly 10 fields: 1 time, 2 thread, 3 and 4 callee class and method, 6 and
        // 7 caller class and method, 8 modifiers, 9 log ID. Index 5 is not read here.
        boolean result = (infoElem.size() == 10);
        if (!result)
        {
            String msg = this.formatLogError(formatErrorKey, "", startLine, null);
            logger.error(msg);
            return null;
        }

        String time = infoElem.get(1);
        String thread = infoElem.get(2).trim();
        String calleeClass = infoElem.get(3).trim();
        String calleeName = infoElem.get(4).trim();
        String callerClass = infoElem.get(6).trim();
        // The caller method name is used untrimmed, unlike the other fields, so any padding
        // becomes part of the qualified node name.
        String callerName = infoElem.get(7);
        String modifier = infoElem.get(8).trim();
        String logId = infoElem.get(9).trim();

        // The range check comes before qualify and getOrCreateNode, so an entry outside the range
        // creates no nodes.
        boolean isValid = this.isInRange(time);
        if (!isValid)
        {
            return null;
        }

        // アクションの種類設定
        String type = null;
        try
        {
            // from: 呼び出し元クラス + メソッド
            String from = qualify(callerClass, callerName);
            // to  : 呼び出し先クラス + メソッド
            String to = qualify(calleeClass, calleeName);
            type = "call";
            // When the thread name equals the callee's simple class name, the call is classified
            // as "new" or "ex" depending on whether the element carries the exception detail
            // entry. Otherwise the modifiers decide between "call" and "syncCall".
            boolean isException = matchesSimpleName(thread, calleeClass);
            if (isException)
            {
                String exception = element.getDetailInfo("<<javelin.Exception>>");
                if (exception == null)
                {
                    // newメソッド
                    type = "new";
                }
                else
                {
                    // 例外出力
                    type = "ex";
                    // For "ex", an AccessEntity is built with the callee class in the thread slot
                    // and the qualified callee as its node. This registers that node. The call
                    // itself still yields a method entity of type "ex" below.
                    createAccessEntity(startLine, endLine, time, calleeClass, logId, to, type,
                            infoElem, element.getDetailMap());
                }
            }
            else
            {
                // Synchronized修飾子判定、
                boolean isSync = modifier.indexOf("synchronized") >= 0;
                if (isSync)
                {
                    type = "syncCall";
                }
            }
            // The same time is passed as start and end, so a call is a zero-length interval from
            // caller to callee.
            return createMethodEntity(startLine, endLine, time, time, thread, logId, from, to,
                    type, infoElem, element.getDetailMap());
        }
        catch (java.text.ParseException ex)
        {
            // A date parse failure is logged with the line number and rethrown as the parser's
            // ParseException, which convertElements turns into a ConvertException.
            String msg = this.formatInterpretError(startLine, null);
            logger.error(msg);
            throw new ParseException(msg, ex);
        }
    }

    /**
     * スレッド名が、クラス名（パッケージ無し）と一致するかどうかを確認する。
     * @param thread スレッド名
     * @param klass クラス名
     * @return スレッド名がクラス名に一致する場合に<code>true</code>。
     */
    private static boolean matchesSimpleName(final String thread, final String klass)
    {
        // A thread name starting with "/" never matches a class.
        if (thread.startsWith("/"))
        {
            return false;
        }
        // クラス名は、パッケージ付きなのでパッケージを除去する
        int pkgMark = klass.lastIndexOf(".");
        String shortClass = klass.substring(pkgMark + 1);
        return shortClass.equals(thread);
    }

    /**
     * return, syncReturnエントリをエンティティに変換します。
     * 変換中に例外が発生した場合はParseExceptionを発生します。
     * @param  element        変換対象の要素
     * @return                変換後の要素
     * @throws ParseException 変換時の例外
     */
    private ChartRecord convertReturn(final JavelinLogElement element)
            throws ParseException
    {

        int startLine = element.getStartLogLine();
        int endLine = element.getEndLogLine();
        List<String> infoElem = element.getBaseInfo();
        // Return uses the same 10-field layout as Call.
        boolean result = (infoElem.size() == 10);
        if (!result)
        {
            String msg = this.formatLogError(formatErrorKey, "", startLine, null);
            logger.error(msg);
            return null;
        }

        String time = infoElem.get(1);
        String thread = infoElem.get(2).trim();
        String calleeClass = infoElem.get(3).trim();
        String calleeName = infoElem.get(4).trim();
        String callerClass = infoElem.get(6).trim();
        String callerName = infoElem.get(7);
        String modifier = infoElem.get(8).trim();
        String logId = infoElem.get(9).trim();

        String type = null;
        boolean isValid = this.isInRange(time);
        if (!isValid)
        {
            return null;
        }

        try
        {
            // The direction is reversed from Call: the arrow goes from the callee back to the
            // caller.
            String from = qualify(calleeClass, calleeName);
            String to = qualify(callerClass, callerName);

            // Synchronized修飾子判定、メソッド種別判定
            type = "return";
            // The result flag is reused to hold the synchronized check, which picks "syncReturn"
            // over "return".
            result = modifier.indexOf("synchronized") >= 0;
            if (result)
            {
                type = "syncReturn";
            }

            return createMethodEntity(startLine, endLine, time, time, thread, logId, from, to,
                    type, infoElem, element.getDetailMap());
        }
        catch (java.text.ParseException ex)
        {
            String msg = this.formatInterpretError(startLine, null);
            logger.error(msg);
            throw new ParseException(msg, ex);

        }
    }

    /**
     * Throwエントリをエンティティに変換します。
     * 変換中に例外が発生した場合はParseExceptionを発生します。
     * @param   element       変換対象の要素
     * @return                変換後の要素
     * @throws IOException 入出力例外
     * @throws ParseException 変換時に上位層に例外伝播する場合
     */
    private ChartRecord convertThrow(final JavelinLogElement element)
            throws IOException, ParseException
    {

        int startLine = element.getStartLogLine();
        int endLine = element.getEndLogLine();

        List<String> infoElem = element.getBaseInfo();
        // Throw and Catch use 8 fields: 1 time, 2 thread, 3 class, 5 and 6 class and method used
        // for the node, 7 the name used in the key.
        boolean result = (infoElem.size() == 8);
        if (!result)
        {
            String msg = this.formatLogError(formatErrorKey, "", startLine, null);
            logger.error(msg);
            return null;
        }

        String thread = infoElem.get(2).trim();
        // The class field stays untrimmed here and in convertCatch, so both keys are built from
        // the same raw text and still match.
        String throwClass = infoElem.get(3);
        String throwName = infoElem.get(7).trim();

        // 対応するcatchエントリとの照合用に登録する
        ThreadMethodKey throwKey = new ThreadMethodKey(thread, throwClass, throwName);

        // Only the first pending Throw for a key is kept. A later Throw with the same key before
        // any Catch does not replace it, so the Catch pairs with the earliest one.
        if (!pendingThrows.containsKey(throwKey))
        {
            // 既に登録済みの場合は上書きしない
            this.pendingThrows.put(throwKey, element);
        }

        // throwエンティティを生成する
        return createThrowEntity(startLine, endLine, infoElem, thread, throwName, element.getDetailMap());
    }

    /**
     * throwエントリをChartRecordに変換します。
     * @param startLine 開始行
     * @param endLine 終了行
     * @param infoElem Throwエントリの情報フィールド
     * @param thread スレッド
     * @param throwName スローイング処理のメソッド名
     * @param detailMap 詳細情報
     * @return ChartRecord
     * @throws ParseException 例外発生時
     */
    private ChartRecord createThrowEntity(final int startLine, final int endLine,
            final List<String> infoElem, final String thread, final String throwName,
            final Map<String, String> detailMap)
            throws ParseException
    {
        try
        {
            // The node is the class and method from fields 5 and 6. The thread goes in the thread
            // slot and the throw name in the log ID slot of the AccessEntity.
            String from = infoElem.get(5);
            String time = infoElem.get(1);
            String fromMethod = infoElem.get(6);
            from = qualify(from, fromMethod);

            return createAccessEntity(startLine, endLine, time, thread, throwName, from, "throw",
                    infoElem, detailMap);
        }
        catch (java.text.ParseException ex)
        {
            String msg = this.formatInterpretError(startLine, null);
            logger.error(msg);
            throw new ParseException(msg, ex);
        }
    }

    /**
     * Catchエントリをエンティティに変換します。
     * 対応するthrowsエントリの内容に基づき、チャートを構成する。
     * 変換中に例外が発生した場合はParseExceptionを発生します。
     * @param  element         変換対象の要素
     * @return                 変換後の要素
     * @throws ParseException  変換時の例外
     */
    private ChartRecord convertCatch(final JavelinLogElement element)
            throws ParseException
    {
        int startLine = element.getStartLogLine();
        int endLine = element.getEndLogLine();
        List<String> infoElem = element.getBaseInfo();
        // A Catch has the same 8-field layout as a Throw, and its key is built from the same three
        // fields so that it can find its Throw.
        boolean result = (infoElem.size() == 8);
        if (!result)
        {
            String msg = this.formatLogError(formatErrorKey, "", startLine, null);
            logger.error(msg);
            return null;
        }

        String thread = infoElem.get(2).trim();
        String catchClass = infoElem.get(3);
        String catchName = infoElem.get(7).trim();

        // 対応するthrowエントリを検出する（スレッド名、クラス名、メソッド名が一致するものを検出する）
        ThreadMethodKey throwKey = new ThreadMethodKey(thread, catchClass, catchName);
        JavelinLogElement baseRecord = this.pendingThrows.get(throwKey);

        // A Catch with no pending Throw is logged as unconvertible, together with its raw fields,
        // and produces no record.
        if (baseRecord == null)
        {
            // 対応するthrowが無い場合はエラーとする
            String msg =
                         this.formatLogError(unconvertableLogKey,
                                 MessageBundle.getMessage("0000_actionLogError_noCorrespondenceThrow"), startLine,
                                 infoElem.toString());
            logger.error(msg);
            return null;
        }

        // 一致するthrowエントリを削除する。
        this.pendingThrows.remove(throwKey);

        List<String> baseElem = baseRecord.getBaseInfo();
        // throw時刻はthrowエントリから取得する
        String throwTime = baseElem.get(1);
        String catchTime = infoElem.get(1);

        // 呼び出し元はthrowエントリ、呼び出し先はcatchエントリから取得する
        String catchId = infoElem.get(7).trim();
        String from = baseElem.get(5).trim();
        String fromMethod = baseElem.get(6).trim();
        String to = infoElem.get(5).trim();
        String toMethod = infoElem.get(6);

        // Both ends must lie inside the range; if either falls outside, no record is made.
        boolean isValid = this.isInRange(throwTime);
        if (!isValid)
        {
            return null;
        }
        isValid = this.isInRange(catchTime);
        if (!isValid)
        {
            return null;
        }

        try
        {
            from = qualify(from, fromMethod);
            to = qualify(to, toMethod);

            // The record's location and fields come from the Catch, but its detail map comes from
            // the matched Throw, and its log ID is the Catch's field 7.
            return createMethodEntity(startLine, endLine, throwTime, catchTime, thread, catchId,
                    from, to, "throw", infoElem, baseRecord.getDetailMap());
        }
        catch (java.text.ParseException ex)
        {
            String msg = this.formatInterpretError(startLine, null);
            logger.error(msg);
            throw new ParseException(msg, ex);
        }
    }

    /**
     * Eventエントリをエンティティに変換します。<br />
     * タイムスタンプ、出力メッセージ、呼び出し元のセット。<br />
     *
     * 変換中に例外が発生した場合はParseExceptionを発生します。
     * @param element      変換対象の要素
     * @return             変換後の要素
     * @throws ParseException     ParseException
     */
    private ChartRecord convertEvent(final JavelinLogElement element)
            throws ParseException
    {
        int startLine = element.getStartLogLine();
        int endLine = element.getEndLogLine();
        List<String> infoElem = element.getBaseInfo();
        // An Event has 7 fields: 1 time, 2 thread, 4 source, 5 level, 6 message. The message goes
        // in the log ID slot of the access record.
        boolean result = (infoElem.size() == 7);
        if (!result)
        {
            String msg = this.formatLogError(formatErrorKey, "", startLine, null);
            logger.error(msg);
            return null;
        }

        String thread = infoElem.get(2).trim();
        String eventMessage = infoElem.get(6).trim();

        return createEventEntity(startLine, endLine, infoElem, thread, eventMessage, element.getDetailMap());
    }

    /**
     * Eventエントリ〜ChartRecordへの変換を行う。
     * @param startLine 開始行
     * @param endLine 終了行
     * @param infoElem Eventエントリの情報フィールド
     * @param thread スレッド
     * @param eventMessage メッセージ
     * @param detailMap 詳細情報
     * @return ChartRecord
     * @throws ParseException 例外発生時
     */
    private ChartRecord createEventEntity(final int startLine, final int endLine,
            final List<String> infoElem, final String thread, final String eventMessage,
            final Map<String, String> detailMap)
            throws ParseException
    {

        try
        {
            String from = infoElem.get(4);
            String time = infoElem.get(1);
            String level = infoElem.get(5);
            // No method is given. With qualifyNames on, string concatenation renders the missing
            // method as "null", so the node is named like "Source@null".
            from = qualify(from, null);

            String type = null;
            // eventはアクセスとして扱い、ログレベルから種別を判定する
            if ("ERROR".equals(level))
            {
                // ERRORログ出力時
                type = "error";
            }
            else if ("WARN".equals(level))
            {
                // WARNログ出力時
                type = "warn";
            }
            else
            {
                // INFO
                type = "info";
            }
            return createAccessEntity(startLine, endLine, time, thread, eventMessage, from,
                    type, infoElem, detailMap);
        }
        catch (java.text.ParseException ex)
        {
            String msg = this.formatInterpretError(startLine, null);
            logger.error(msg);
            throw new ParseException(msg, ex);
        }

    }

    /**
     * Read/Writeエントリをエンティティに変換します。
     * 変換中に例外が発生した場合はParseExceptionを発生します。
     * @param  element      変換対象の要素
     * @param  type 呼び出し種別（アクセスの種別）
     * @return 変換後の要素
     * @throws ParseException 変換時の例外
     */
    private ChartRecord convertAccess(final JavelinLogElement element, final String type)
            throws ParseException
    {
        int startLine = element.getStartLogLine();
        int endLine = element.getEndLogLine();
        List<String> infoElem = element.getBaseInfo();
        // Read and Write use the 10-field layout. Only time, thread, class, method and log ID
        // (index 9) are read.
        boolean result = (infoElem.size() == 10);
        if (!result)
        {
            String msg = this.formatLogError(formatErrorKey, "", startLine, null);
            logger.error(msg);
            return null;
        }

        String time = infoElem.get(1);
        String thread = infoElem.get(2).trim();
        // The thread label gets the accessed field's value appended, e.g. "main=42", so different
        // values show up as distinct thread labels.
        thread = appendFieldValue(element, thread);

        String className = infoElem.get(3).trim();
        String methodName = infoElem.get(4);
        String logId = infoElem.get(9).trim();

        boolean isValid = this.isInRange(time);
        if (!isValid)
        {
            return null;
        }
        try
        {
            // The node is the accessed class, qualified with the method when qualifyNames is on.
            // The type argument ("read" or "write") comes from convertElements.
            return createAccessEntity(startLine, endLine, time, thread, logId, qualify(className,
                    methodName), type, infoElem, element.getDetailMap());
        }
        catch (java.text.ParseException ex)
        {
            String msg = this.formatInterpretError(startLine, null);
            logger.error(msg);
            throw new ParseException(msg, ex);
        }
    }

    /**
     * フィールド値をスレッド名に付加します。
     * フィールド値が長い場合、または複数行の場合は省略して付加します。
     * @param element Javelinエントリ要素
     * @param thread 元スレッド
     * @return フィールド値を付加したスレッド名
     */
    private static String appendFieldValue(final JavelinLogElement element, final String thread)
    {
        String fieldValue = element.getDetailInfo("FieldValue");
        if (fieldValue == null)
        {
            return thread;
        }

        fieldValue = fieldValue.trim();
        // Only the platform separator is searched for, so on a platform whose separator is "\r\n",
        // a value broken only by "\n" is treated as one line.
        int mark = fieldValue.indexOf(lineSeparator);
        if (mark < 0)
        {
            int size = fieldValue.length();
            // A 20-character value such as "abcdefghijklmnopqrst" becomes "abcdefghijklmn..". A
            // value of exactly 16 characters is kept whole.
            if (size > 16)
            {
                fieldValue = fieldValue.substring(0, valueLimit) + "..";
            }
        }
        else
        {
            String value;
            // Multi-line values always get the marker. Their first line is kept up to 14
            // characters, e.g. "ok\nmore" becomes "ok..".
            if (mark <= valueLimit)
            {
                value = fieldValue.substring(0, mark);
            }
            else
            {
                value = fieldValue.substring(0, valueLimit);
            }
            fieldValue = value + "..";
        }
        return thread + "=" + fieldValue;
    }

    /**
     * クラス名とメソッド名を、修飾します。<br />
     *
     * 修飾しない設定の場合は、クラス名のみを返却します。<br />
     * @param  classContents クラス名
     * @param  method        メソッド名
     * @return               クラス名@メソッド名
     *                       クラス名(修飾しない場合)
     */
    private String qualify(final String classContents, final String method)
    {
        String result = null;
        // With qualifyNames on, "Foo" and "bar" give "Foo@bar". With it off, every method of a
        // class maps to the same "Foo" node.
        if (this.qualifyNames)
        {
            result = classContents + '@' + method;
        }
        else
        {
            result = classContents;
        }
        return result;
    }

    /**
     * 共通エラーフォーマットを生成します。<br />
     * @param key         エラー種別のメッセージ。
     * @param detail      補足情報
     * @param  lineNum    行番号。
     * @param  logContent 該当ログエントリ。
     * @return            ログエラーのメッセージ。
     */
    private String formatLogError(final String key, final String detail, final int lineNum,
            final String logContent)
    {
        String content = logContent;
        if (content == null)
        {
            content = "";
        }

        // logFile must already be set, since its name is read here. Calling convertElements before
        // setLogPath would fail with a NullPointerException on the first reported error.
        String msg =
                     MessageFormat.format(MessageBundle.getMessage("0000_actionLogError"), key,
                             detail, this.logFile.getName(), lineNum, content);
        return msg;
    }

    /**
     * 解釈エラーエントリのメッセージを生成します。<br />
     * @param num          解釈対象ログが存在する行番号。
     * @param recordStr    解釈対象ログ。
     * @return             解釈エラーエントリのメッセージ。
     */
    private String formatInterpretError(final int num, final String recordStr)
    {
        String interpretErr =
                              MessageBundle.getMessage("0000_actionLogError_unableInterpretation");

        // Interpretation errors always use the format error key, with the interpretation text as
        // the detail.
        return this.formatLogError(formatErrorKey, interpretErr, num, recordStr);
    }

    /**
     * javelin.logファイルを解析し、メソッド情報、
     * アクセス情報、例外発生メソッド情報を取得します。
     * @param   filePath javelin.logへのファイルパス
     * @return            変換後のメソッド／アクセス情報。
     * @throws ConvertException 型変換の際に上位層に例外伝播する場合
     */
    public final DetailInfoData convertFile(final String filePath)
            throws ConvertException
    {
        // The path is set before the parser is constructed, because the parser is built from
        // logPath.
        this.setLogPath(filePath);
        JavelinParser parser = new JavelinParser(this.logPath);
        try
        {
            // init can fail with ParseException before any element is read. That failure is
            // wrapped in a ConvertException just as failures during conversion are.
            parser.init();
            return this.convertElements(parser);
        }
        catch (ParseException ex)
        {
            throw new ConvertException(ex.getMessage(), ex);
        }
        finally
        {
            // close always runs. A ConvertException thrown here replaces any result or exception
            // from the try block.
            try
            {
                parser.close();
            }
            catch (IOException ex)
            {
                final String message =
                                       MessageFormat.format(
                                               MessageBundle.getMessage("0006_afterReadLogFileError"),
                                               this.logPath);

                logger.error(message);
                throw new ConvertException(message, ex);
            }
        }
    }

    /**
     * javelin.logファイルを解析し、メソッド情報、
     * アクセス情報、例外発生メソッド情報を取得します。
     * @param   accessor javelin.logへのアクセス機能
     * @return            変換後のメソッド／アクセス情報。
     * @throws ConvertException 型変換の際に上位層に例外伝播する場合
     */

    public final DetailInfoData convertAccessor(final JavelinLogAccessor accessor)
            throws ConvertException
    {
        // The accessor's file name stands in for the path in records and messages, while the
        // parser reads its data through the accessor itself.
        this.setLogPath(accessor.getFileName());
        JavelinParser parser = new JavelinParser(accessor);
        try
        {
            parser.init();
            return this.convertElements(parser);
        }
        catch (ParseException ex)
        {
            throw new ConvertException(ex.getMessage(), ex);
        }
        finally
        {
            try
            {
                parser.close();
            }
            catch (IOException ex)
            {
                final String message =
                                       MessageFormat.format(
                                               MessageBundle.getMessage("0006_afterReadLogFileError"),
                                               this.logPath);

                logger.error(message);
                throw new ConvertException(message, ex);
            }
        }
    }

    // 開始時刻、終了時刻でフィルター。
    /**
     * 指定した期間内のレコードかどうかチェック。
     *
     * @param strTime 時刻
     * @return 指定期間外の場合<code>false</code>
     */
    private static boolean isInRange(final String strTime)
    {
        Date time;
        try
        {
            // An unparseable time passes the filter. The same string then fails in
            // createMethodEntity or createAccessEntity, which turns it into an interpretation
            // error.
            time = NormalDateFormatter.parse(strTime);
        }
        catch (java.text.ParseException ex)
        {
            // 時刻を解析できない場合は、範囲チェック無しとする。
            return true;
        }
        // Both bounds are exclusive. With start 10:00 and end 11:00, times of exactly 10:00 or
        // 11:00 are rejected and 10:30 passes. With both bounds null, every parseable time passes.
        if (startTime == null)
        {
            if (endTime == null)
            {
                return true;
            }
            return time.before(endTime);
        }

        if (endTime == null)
        {
            return time.after(startTime);
        }

        if (time.after(startTime))
        {
            if (time.before(endTime))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定した名前のノードをエンティティに取得します。
     * 存在しない場合は、新しく生成する。
     * @param name オブジェクト名
     * @return ノードエンティティ
     */
    private NamedEntity getOrCreateNode(final String name)
    {
        // The same name always returns the same NamedEntity, so records that share a class or
        // method point to one node.
        NamedEntity node = this.nodes.get(name);
        if (node == null)
        {
            node = new NamedEntity(name, "node", "");
            this.nodes.put(name, node);
        }
        return node;
    }

    /**
     * メソッドエンティティを作成する。
     * @param startLine 開始行
     * @param endLine 終了行
     * @param srcTime 開始時刻（文字列表現）
     * @param dstTime 終了時刻（文字列表現）
     * @param thread 実行処理が行われたスレッド
     * @param logId Javelinログで出力されたロケーションID
     * @param from From（呼び出し元）
     * @param to To（呼び出し先）
     * @param type 種別
     * @param infoElem 情報フィールド
     * @param detailMap 詳細情報
     * @return メソッドエンティティ
     * @throws java.text.ParseException 日付変換中の例外
     */
    private IntervalRecord createMethodEntity(final int startLine, final int endLine,
            final String srcTime, final String dstTime, final String thread, final String logId,
            final String from, final String to, final String type, final List<String> infoElem,
            final Map<String, String> detailMap)
            throws java.text.ParseException
    {
        // The raw fields and the detail map are kept in the CodeLocation so that the chart can
        // point back to lines startLine through endLine of the log.
        CodeLocation codeLocation =
                                    new CodeLocation(this.logPath, startLine, endLine, infoElem,
                                            detailMap);
        NamedEntity fromNode = getOrCreateNode(from);
        NamedEntity toNode = getOrCreateNode(to);

        // Both times are parsed to epoch milliseconds. A parse failure propagates to the calling
        // converter, which logs it and rethrows it.
        Date sDate = NormalDateFormatter.parse(srcTime);
        long sTime = sDate.getTime();
        Date dDate = NormalDateFormatter.parse(dstTime);
        long dTime = dDate.getTime();

        return new IntervalRecord(codeLocation, thread, type, fromNode, toNode, sTime, dTime,
                logId, this.logPath);
    }

    /**
     * アクセスエントリ（フィールドアクセス）を作成する。
     * @param startLine 開始行
     * @param endLine 終了行
     * @param strTime 時刻
     * @param thread スレッド名
     * @param logId アクションログID
     * @param name 名前
     * @param type 種別
     * @param infoElem 情報フィールド
     * @param detailMap 詳細情報
     * @return アクセスエンティティ
     * @throws java.text.ParseException 日付変換中の例外
     */
    private AccessEntity createAccessEntity(final int startLine, final int endLine,
            final String strTime, final String thread, final String logId, final String name,
            final String type, final List<String> infoElem, final Map<String, String> detailMap)
            throws java.text.ParseException
    {
        CodeLocation codeLocation =
                                    new CodeLocation(this.logPath, startLine, endLine, infoElem,
                                            detailMap);
        NamedEntity node = getOrCreateNode(name);

        Date date = NormalDateFormatter.parse(strTime);
        long time = date.getTime();

        // The access record is a single point in time on one node, unlike the from-to interval of
        // createMethodEntity.
        return new AccessEntity(codeLocation, thread, type, time, node, logId, this.logPath);
    }
}
