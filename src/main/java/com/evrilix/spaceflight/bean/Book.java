/*
 * Serves as a mutable, serializable record of one publication or courseware item, mixing public
 * fields with private fields that have plain getters and setters. Callers may read or write state
 * either way, and both ways reach the same storage. Integer constants give codes for the download
 * state held in state and for publication kinds. Identity for equals and hashCode comes only from
 * bookid, so two instances with the same non-null bookid match in hash-based collections even when
 * every other field differs. toString dumps most fields for logging.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Book implements Serializable {
    /**
     * The stream id is fixed, so Java serialization still accepts older serialized Books after
     * fields are added or removed. On reading, a field absent from the stream keeps the JVM
     * default (0, null, false) rather than its initializer here, so mOrder would read as 0, not
     * -1.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Download-state codes kept in state: zero and one mark the in-progress and finished cases,
     * and the negative values mark deletion and the two error kinds. Among these five codes, a
     * test such as state < 0 therefore picks out exactly the deleted and error cases.
     */
    public static final int DOWNLOADING = 0;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DELETED = -1;
    public static final int CONNECT_ERROR = -2;
    public static final int CONTENT_ERROR = -3;

    /**
     * Publication-kind codes run consecutively from 10 to 13, but pubType is a String, so
     * comparing it with these ints needs a conversion such as Integer.parseInt first.
     */
    public static final int PUB_TYPE_MEB = 10; //书籍
    public static final int PUB_TYPE_PDF = 11; //报纸
    public static final int PUB_TYPE_EPUB = 12; //杂志
    public static final int PUB_TYPE_VIDEO = 13; //课件

    /**
     * impDate is public, unlike the other fields in this group, so it can be set without
     * setImpDate; both paths write the same field.
     */
    public String impDate;
    private String isbnCode;
    private int bookPage;
    private int pdfPage;
    private int oldType;
    private String catalog;
    private String categoryIds; //杂志categoryIds

    private int pageNum; //记录单篇文章的页数
    private String issnCode;
    private String allPeriodNum;
    private String resourcePath;
    private String sourceXml;
    private int impStatus;
    private int sourceType;
    private String detailUrl;
    /**
     * The accessors follow the JavaBeans boolean form, isAddToFavourite() and setAddToFavourite(),
     * so introspection sees a property named addToFavourite rather than isAddToFavourite.
     */
    private boolean isAddToFavourite;
    private String collectId;
    private String currPeriodNum;

    /**
     * The setter stores the caller's list reference as is. Java serialization of a Book also
     * writes this list, so DownLoadInfo elements must themselves be serializable, or writing
     * throws NotSerializableException.
     */
    public List<DownLoadInfo> downloadInfo;//从后台获取杂志期号信息和下载路径,{期号：url}，期号：{"period":20160105,"filesize":10}
    public String downloadUrl;
    public String downloadSize;
    public String iconPath;
    public String epubPath;
    public String pdfPath;
    public String version;
    public String versionCode;
    public String bookid;
    public String downloadPDF;
    public String downloadEPUB;
    public String downloadXML;
    public String cateType;//课件的分类代码
    /**
     * Kept as a String, so checking it against a code needs String.equals, not ==.
     */
    public String isLocal; //是否本地 1：本地  2：云端
    public String mPath;
    /**
     * Starts at -1 for new instances, so a value of zero or above shows that a caller has set a
     * real position.
     */
    public int mOrder = -1; //视频课件的显示
    public String book_progress; //电子书阅读进度
    public int probationrate; //是否试读	0，非试读	1，试读	整数	非
    public String mLastReadTime; //阅读时间
    public int mDownloadProgress; //下载进度
    public String poster;
    public String pubDesc;
    public String pubID;
    public String pubNames;
    public String pubType;
    public String author;
    public String date;
    public String resFrom; // 图书来源
    public String fileUri; // 文件路径
    public String issue;

    public String speaker;

    public int mIsRead = 0; //1:已阅读；0:未阅读

    public boolean isSeleted = false; //是否选中，true已选择
    public int mType;//0  电子书，1视频，2会议，3资讯课件，4视频课件

    /**
     * This is a boxed Double, so setmCurrentRate(null) is accepted. Any later auto-unboxing of
     * that null, for arithmetic or assignment to a double, throws NullPointerException. New
     * instances start at 0.0.
     */
    public Double mCurrentRate = 0.0; //阅读进度
    /**
     * Starts as DOWNLOADING, so a freshly built Book reads as in progress until setState or a
     * direct write moves it to DOWNLOAD_SUCCESS or an error code.
     */
    public int state = DOWNLOADING;

    public String id;
    public String title;
    public String type;
    public String remark;
    public String coverImage; // 图片路径地址
    public String catalogue; // 文件目录
    /**
     * The serialization rule from downloadInfo also covers ZhuangZhenBean elements. The getter and
     * setter pass this list by reference without copying, so edits through either side show on the
     * Book.
     */
    public ArrayList<ZhuangZhenBean> zhuangzhens;
    public String publisher;
    public String crtime;
    public String press; // 专题内容
    public String rcfn;
    public String pubDate;//发布时间
    public String catname;
    public long catid;
    /**
     * Both prices are kept as double, so a sum such as 0.1 + 0.2 yields 0.30000000000000004 rather
     * than exactly 0.3; rounding is left to callers.
     */
    public double price; //图书实体售价
    public double eprice;//图书电子书售价
    public long wordCount;
    public int pubStatus;//是否上架 1 是
    public int resourceStatus;//是否售卖1是
    public String resourceCode;//图书的二维码
    public long groupCount;//团购数量


    /**
     * Leaves every field at its declared initializer or Java default, so callers fill the record
     * field by field afterwards.
     */
    public Book() {
    }

    public String getImpDate() {
        return impDate;
    }

    public void setImpDate(String impDate) {
        this.impDate = impDate;
    }

    public String getIsbnCode() {
        return isbnCode;
    }

    public void setIsbnCode(String isbnCode) {
        this.isbnCode = isbnCode;
    }

    public int getBookPage() {
        return bookPage;
    }

    public void setBookPage(int bookPage) {
        this.bookPage = bookPage;
    }

    public int getPdfPage() {
        return pdfPage;
    }

    public void setPdfPage(int pdfPage) {
        this.pdfPage = pdfPage;
    }

    public int getOldType() {
        return oldType;
    }

    public void setOldType(int oldType) {
        this.oldType = oldType;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getCurrPeriodNum() {
        return currPeriodNum;
    }

    public void setCurrPeriodNum(String currPeriodNum) {
        this.currPeriodNum = currPeriodNum;
    }

    /**
     * Two Books are equal only when both bookid values are non-null and equal by String.equals; a
     * null argument or a null bookid on either side gives false. For example, two Books with
     * bookid "42" and different titles compare equal. The argument is cast straight to Book, so it
     * is expected to be a Book.
     */
    @Override
    public boolean equals(Object o) {
        boolean b = false;
        if (o != null) {
            Book book = (Book) o;
            if (this.bookid != null && book.bookid != null) {
                b = this.bookid.equals(book.bookid);
            }
        }
        return b;
    }

    /**
     * Consistent with equals: Books with equal non-null bookid share bookid.hashCode(). With
     * bookid null, Object's identity hash is used instead. Changing bookid after a Book is stored
     * in a HashSet or HashMap changes its hash, so it must not change while the Book is a key
     * there.
     */
    @Override
    public int hashCode() {
        return bookid != null ? bookid.hashCode() : super.hashCode();
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getIssnCode() {
        return issnCode;
    }

    public void setIssnCode(String issnCode) {
        this.issnCode = issnCode;
    }

    public String getAllPeriodNum() {
        return allPeriodNum;
    }

    public void setAllPeriodNum(String allPeriodNum) {
        this.allPeriodNum = allPeriodNum;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getSourceXml() {
        return sourceXml;
    }

    public void setSourceXml(String sourceXml) {
        this.sourceXml = sourceXml;
    }

    public int getImpStatus() {
        return impStatus;
    }

    public void setImpStatus(int impStatus) {
        this.impStatus = impStatus;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isAddToFavourite() {
        return isAddToFavourite;
    }

    public void setAddToFavourite(boolean isAddToFavourite) {
        this.isAddToFavourite = isAddToFavourite;
    }

    public int getState() {
        return state;
    }

    /**
     * Accepts any int. The five status constants are the only values the class defines, and
     * nothing here rejects others.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Accessor names keep the field's m prefix right after get/set, so JavaBeans introspection
     * sees a property named mDownloadProgress.
     */
    public int getmDownloadProgress() {
        return mDownloadProgress;
    }

    public void setmDownloadProgress(int mDownloadProgress) {
        this.mDownloadProgress = mDownloadProgress;
    }

    public int getmIsRead() {
        return mIsRead;
    }

    public void setmIsRead(int mIsRead) {
        this.mIsRead = mIsRead;
    }

    public String getmLastReadTime() {
        return mLastReadTime;
    }

    public void setmLastReadTime(String mLastReadTime) {
        this.mLastReadTime = mLastReadTime;
    }

    /**
     * The boolean accessors isSeleted() and setSeleted() expose the property under the name
     * seleted, spelled as the field is.
     */
    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean isSeleted) {
        this.isSeleted = isSeleted;
    }

    public String getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(String isLocal) {
        this.isLocal = isLocal;
    }

    public String getmPath() {
        return mPath;
    }

    public void setmPath(String mPath) {
        this.mPath = mPath;
    }

    public int getmOrder() {
        return mOrder;
    }

    public void setmOrder(int mOrder) {
        this.mOrder = mOrder;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getBook_progress() {
        return book_progress;
    }

    public void setBook_progress(String book_progress) {
        this.book_progress = book_progress;
    }

    public int getProbationrate() {
        return probationrate;
    }

    public void setProbationrate(int probationrate) {
        this.probationrate = probationrate;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public Double getmCurrentRate() {
        return mCurrentRate;
    }

    public void setmCurrentRate(Double mCurrentRate) {
        this.mCurrentRate = mCurrentRate;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getPubDesc() {
        return pubDesc;
    }

    public void setPubDesc(String pubDesc) {
        this.pubDesc = pubDesc;
    }

    public String getPubID() {
        return pubID;
    }

    public void setPubID(String pubID) {
        this.pubID = pubID;
    }

    public String getPubNames() {
        return pubNames;
    }

    public void setPubNames(String pubNames) {
        this.pubNames = pubNames;
    }

    public String getPubType() {
        return pubType;
    }

    public void setPubType(String pubType) {
        this.pubType = pubType;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getResFrom() {
        return resFrom;
    }

    public void setResFrom(String resFrom) {
        this.resFrom = resFrom;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getCatalogue() {
        return catalogue;
    }

    public void setCatalogue(String catalogue) {
        this.catalogue = catalogue;
    }

    public ArrayList<ZhuangZhenBean> getZhuangzhens() {
        return zhuangzhens;
    }

    public void setZhuangzhens(ArrayList<ZhuangZhenBean> zhuangzhens) {
        this.zhuangzhens = zhuangzhens;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getCrtime() {
        return crtime;
    }

    public void setCrtime(String crtime) {
        this.crtime = crtime;
    }

    public String getPress() {
        return press;
    }

    public void setPress(String press) {
        this.press = press;
    }

    public String getRcfn() {
        return rcfn;
    }

    public void setRcfn(String rcfn) {
        this.rcfn = rcfn;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public long getCatid() {
        return catid;
    }

    public void setCatid(long catid) {
        this.catid = catid;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getEprice() {
        return eprice;
    }

    public void setEprice(double eprice) {
        this.eprice = eprice;
    }

    public long getWordCount() {
        return wordCount;
    }

    public void setWordCount(long wordCount) {
        this.wordCount = wordCount;
    }

    public int getPubStatus() {
        return pubStatus;
    }

    public void setPubStatus(int pubStatus) {
        this.pubStatus = pubStatus;
    }

    public int getResourceStatus() {
        return resourceStatus;
    }

    public void setResourceStatus(int resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public long getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(long groupCount) {
        this.groupCount = groupCount;
    }

    public List<DownLoadInfo> getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(List<DownLoadInfo> downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(String downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getEpubPath() {
        return epubPath;
    }

    public void setEpubPath(String epubPath) {
        this.epubPath = epubPath;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getDownloadPDF() {
        return downloadPDF;
    }

    public void setDownloadPDF(String downloadPDF) {
        this.downloadPDF = downloadPDF;
    }

    public String getDownloadEPUB() {
        return downloadEPUB;
    }

    public void setDownloadEPUB(String downloadEPUB) {
        this.downloadEPUB = downloadEPUB;
    }

    public String getDownloadXML() {
        return downloadXML;
    }

    public void setDownloadXML(String downloadXML) {
        this.downloadXML = downloadXML;
    }

    public String getCateType() {
        return cateType;
    }

    public void setCateType(String cateType) {
        this.cateType = cateType;
    }

    /**
     * Each static getter returns one compile-time constant, so Book.getDeleted() and Book.DELETED
     * both yield -1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public static int getDownloading() {
        return DOWNLOADING;
    }

    public static int getDownloadSuccess() {
        return DOWNLOAD_SUCCESS;
    }

    public static int getDeleted() {
        return DELETED;
    }

    public static int getConnectError() {
        return CONNECT_ERROR;
    }

    public static int getContentError() {
        return CONTENT_ERROR;
    }

    public static int getPubTypeMeb() {
        return PUB_TYPE_MEB;
    }

    public static int getPubTypePdf() {
        return PUB_TYPE_PDF;
    }

    public static int getPubTypeEpub() {
        return PUB_TYPE_EPUB;
    }

    public static int getPubTypeVideo() {
        return PUB_TYPE_VIDEO;
    }

    /**
     * Concatenates fields in a fixed order. Null values appear as the text null, and the two lists
     * print via their own toString. detailUrl and collectId are left out, so two Books that differ
     * only there print identically.
     */
    @Override
    public String toString() {
        return "Book [state=" + state + ", mDownloadProgress="
                + mDownloadProgress + ", mIsRead=" + mIsRead
                + ", mLastReadTime=" + mLastReadTime + ", isSeleted="
                + isSeleted + ", isLocal=" + isLocal + ", mPath=" + mPath
                + ", mOrder=" + mOrder + ", iconPath=" + iconPath
                + ", book_progress=" + book_progress + ", probationrate="
                + probationrate + ", mType=" + mType + ", mCurrentRate="
                + mCurrentRate + ", poster=" + poster + ", pubDesc=" + pubDesc
                + ", pubID=" + pubID + ", pubNames=" + pubNames + ", pubType="
                + pubType + ", author=" + author + ", date=" + date
                + ", resFrom=" + resFrom + ", fileUri=" + fileUri + ", issue="
                + issue + ", speaker=" + speaker + ", id=" + id + ", title="
                + title + ", type=" + type + ", remark=" + remark
                + ", coverImage=" + coverImage + ", catalogue=" + catalogue
                + ", zhuangzhens=" + zhuangzhens + ", publisher=" + publisher
                + ", crtime=" + crtime + ", press=" + press + ", rcfn=" + rcfn
                + ", pubDate=" + pubDate + ", catname=" + catname + ", catid="
                + catid + ", price=" + price + ", eprice=" + eprice
                + ", wordCount=" + wordCount + ", pubStatus=" + pubStatus
                + ", resourceStatus=" + resourceStatus + ", resourceCode="
                + resourceCode + ", impDate=" + impDate + ", groupCount="
                + groupCount + ", isbnCode=" + isbnCode + ", bookPage="
                + bookPage + ", pdfPage=" + pdfPage + ", oldType=" + oldType
                + ", catalog=" + catalog + ", categoryIds=" + categoryIds
                + ", pageNum=" + pageNum + ", issnCode=" + issnCode
                + ", allPeriodNum=" + allPeriodNum + ", resourcePath="
                + resourcePath + ", sourceXml=" + sourceXml + ", impStatus="
                + impStatus + ", sourceType=" + sourceType
                + ", isAddToFavourite=" + isAddToFavourite
                + ", currPeriodNum=" + currPeriodNum + ", downloadInfo="
                + downloadInfo + ", downloadUrl=" + downloadUrl
                + ", downloadSize=" + downloadSize + ", epubPath=" + epubPath
                + ", pdfPath=" + pdfPath + ", version=" + version
                + ", versionCode=" + versionCode + ", bookid=" + bookid
                + ", downloadPDF=" + downloadPDF + ", downloadEPUB="
                + downloadEPUB + ", downloadXML=" + downloadXML
                + ", cateType=" + cateType + "]";
    }

}
