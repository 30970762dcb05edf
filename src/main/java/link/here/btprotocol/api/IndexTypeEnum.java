/*
 * Maps each index type to its string code and display name; CustomPassword is the type fixed by
 * HereLinkAPI's password methods.
 */
package link.here.btprotocol.api;

public enum IndexTypeEnum {
    CustomPassword("1","密码"),
    Fingerprint("2","指纹"),
    NFC_Card("3","NFC卡"),
    CPU_Card("4","CPU卡"),
    BindCard("6","");

    public String indexType;
    public String indexName;
    private IndexTypeEnum(String indexType,String indexName){
        this.indexType = indexType;
        this.indexName = indexName;
    }

    public String getIndexType() {
        return indexType;
    }

    public String getIndexName() {
        return indexName;
    }

    public static IndexTypeEnum getIndexTypeEnum(String indexTypeStr){
        for (IndexTypeEnum iet: IndexTypeEnum.values()){
            if (iet.getIndexType().equals(indexTypeStr)){
                return iet;
            }
            // A code also matches by its last characters, checked in declaration order right after
            // the exact test, so "21" gives CustomPassword. A null code throws here, and "" gives
            // null.
            if (indexTypeStr.endsWith(iet.getIndexType())){
                return iet;
            }
        }
        return null;
    }
}
