/*
 * Holds shared state for a text parser: position counters, a text buffer taken from the IOContext,
 * and the root read context. Subclasses do the reading and supply closeInternal. close runs it
 * once and then returns the buffers. The BigInteger and BigDecimal constants hold the int and long
 * limits as big numbers.
 */
package com.zhuge;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.io.IOContext;
import com.fasterxml.jackson.core.json.DupDetector;
import com.fasterxml.jackson.core.json.JsonReadContext;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class ParserBase extends MinimalParser {
    static final BigInteger MIN_INT_BIG = BigInteger.valueOf(Integer.MIN_VALUE);
    static final BigInteger MAX_INT_BIG = BigInteger.valueOf(Integer.MAX_VALUE);
    static final BigInteger MIN_LONG_BIG = BigInteger.valueOf(Long.MIN_VALUE);
    static final BigInteger MAX_LONG_BIG = BigInteger.valueOf(Long.MAX_VALUE);
    static final BigDecimal MIN_LONG_DECIMAL = new BigDecimal(MIN_LONG_BIG);
    static final BigDecimal MAX_LONG_DECIMAL = new BigDecimal(MAX_LONG_BIG);
    static final BigDecimal MIN_INT_DECIMAL = new BigDecimal(MIN_INT_BIG);
    static final BigDecimal MAX_INT_DECIMAL = new BigDecimal(MAX_INT_BIG);
    protected boolean closed;
    protected final IOContext ioContext;
    protected int lineNumber = 1;
    protected int columnNumber = 1;
    protected long processedChars;
    protected int rowIndex;
    protected int rowStart;
    protected int flags = 0;
    protected char[] nameCopyBuffer;
    protected int tokenStart;
    protected JsonReadContext parsingContext;
    protected final com.fasterxml.jackson.core.util.TextBuffer textBuffer;

    protected ParserBase(IOContext context, int flags) {
        super(flags);
        this.ioContext = context;
        this.textBuffer = context.constructTextBuffer();
        // A duplicate detector is attached to the root context only when
        // STRICT_DUPLICATE_DETECTION is set in the flags.
        parsingContext = JsonReadContext.createRootContext(JsonParser.Feature.STRICT_DUPLICATE_DETECTION.enabledIn(flags) ? DupDetector.rootDetector(this) : null);
    }

    @Override
    public void close() throws IOException {
        // The closed flag makes repeated close calls do nothing; finally releases the buffers even
        // if closeInternal throws.
        if (!closed) {
            closed = true;
            try {
                closeInternal();
            } finally {
                releaseBuffers();
            }
        }
    }

    @Override
    public JsonLocation getCurrentLocation() {
        // The column is one-based from tokenStart: with tokenStart 10 and rowIndex 14 it is 5. The
        // char offset is processedChars plus rowIndex, and the byte offset is reported as unknown
        // (-1).
        int column = rowIndex - tokenStart + 1;
        return new JsonLocation(ioContext.getSourceReference(), -1L, processedChars + rowIndex, lineNumber, column);
    }

    protected void releaseBuffers() throws IOException {
        textBuffer.releaseBuffers();
        // Nulling the field before handing the buffer back keeps a later call from releasing it
        // twice.
        char[] buffer = nameCopyBuffer;
        if (buffer != null) {
            nameCopyBuffer = null;
            ioContext.releaseNameCopyBuffer(buffer);
        }
    }

    protected abstract void closeInternal() throws IOException;
}
