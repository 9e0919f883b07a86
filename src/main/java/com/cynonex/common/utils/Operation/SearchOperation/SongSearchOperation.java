/*
 * Abstract base for song search operations. It holds a shared instance, network-backed by default,
 * and defines the keyword and paging param and a result that carries the matched records and a
 * total count. Subclasses decide where the search runs and how the result is filled.
 */
package com.cynonex.common.utils.Operation.SearchOperation;

import com.cynonex.EvFramework.util.EvOperation;

import java.util.List;
import java.util.Map;

public abstract class SongSearchOperation extends EvOperation {
    private static SongSearchOperation _instance = null;

    public static void setInstance(SongSearchOperation instance) {
        _instance = instance;
    }

    /**
     * Lazily builds SongSearchOperationByNet if setInstance was never called with another
     * implementation.
     */
    public static SongSearchOperation getInstance() {
        if (_instance == null) {
            _instance = new SongSearchOperationByNet();
        }
        return _instance;
    }

    public static class SongSearchOperationResult extends EvOperationResult {
        /**
         * Total number of matches reported by the source, used for paging beyond the current page.
         */
        public int searchTotalNum = 0;
        /**
         * Each record is a map from field name to value.
         */
        public List<Map<String, String>> searchResult = null;
        public int errCode = 0;
        public String errMsg = "";
    }

    public static class SongSearchOperationParam extends EvOperationParam {
        public String searchKeyword = null;
        /**
         * Zero-based offset of the first record requested, while searchMaxSize caps the page at 20
         * by default.
         */
        public int searchStartIndex = 0;
        public int searchMaxSize = 20;

        @Override
        public boolean isEqualTo(EvOperationParam another) {
            // Two params match only if the base check passes, the other is the same type, and the
            // keyword, offset and page size are all equal; for example, the same keyword at offset
            // 0 and at offset 20 counts as two different operations.
            if (super.isEqualTo(another)) {
                if (another instanceof SongSearchOperationParam) {
                    SongSearchOperationParam one = (SongSearchOperationParam) another;
                    return (searchKeyword.compareTo(one.searchKeyword) == 0)
                            && (searchStartIndex == one.searchStartIndex)
                            && (searchMaxSize == one.searchMaxSize);
                }
            }

            return false;
        }
    }

    public static class SongSearchOperationObserver extends EvOperationObserver {
    }

    @Override
    protected EvOperationParam onCreateParam() {
        return new SongSearchOperationParam();
    }

    @Override
    protected EvOperationResult onCreateResult() {
        return new SongSearchOperationResult();
    }
}
