/*
 * Declares only string constants, with no logic, that name analytics event fields and event types.
 * Keys use mixed spellings, camelCase such as userId beside snake_case such as event_type, so each
 * value has to be copied exactly as written and not rebuilt from the constant name. Several
 * constants are event names, not field keys. Examples are contentView, pageView, turnAway,
 * referral and bookDownloadComplete. One constant, ANDROID, is a platform value.
 */
package com.zendanor.ioffline.sdk.awsccr5;

public class AWSStatsEventCCR5Constants {

  /**
   * CODE, NAME and TYPE are generic keys that carry no event prefix, so any event shape can reuse
   * them.
   */
  public static final String CODE = "code";

  public static final String NAME = "name";

  public static final String TYPE = "type";

  /*
   * Common Event Constants
   */
  public static final String USER_TYPE = "userType";

  public static final String USER_ID = "userId";

  public static final String PARENT_ID = "parentId";

  public static final String FILE_FORMAT = "fileFormat";

  public static final String ACSESS_TYPE = "accessType";

  public static final String SITE_ID = "siteId";

  public static final String TENANT_ID = "tenantId";

  /**
   * This key and the keys through event_timestamp are snake_case, unlike most neighbouring keys,
   * and must keep that spelling.
   */
  public static final String EVENT_VERSION = "event_version";

  public static final String EVENT_TYPE = "event_type";

  public static final String EVENT_CATEGORY = "event_category";

  public static final String SESSION_ID = "session_id";

  public static final String DEVICE = "device";

  public static final String SESSION = "session";

  public static final String EVENT_TIMESTAMP = "event_timestamp";

  public static final String CONTENT_URL = "contentUrl";

  public static final String ATTRIBUTES = "attributes";

  public static final String IP = "ip";

  public static final String LOCALE = "locale";

  public static final String COUNTRY = "country";

  public static final String ACSESS_METHOD = "accessMethod";

  public static final String DATA_TYPE = "dataType";

  public static final String PROXY_IP = "proxyIp";

  public static final String PLATFORM = "platform";

  public static final String USER_AGENT = "userAgent";

  public static final String MAKE = "make";

  public static final String VERSION = "version";

  public static final String MODEL = "model";

  public static final String METRICS = "metrics";

  public static final String METRIC_TYPE = "metricType";

  /**
   * This is an uppercase value meant to be stored under a key such as PLATFORM, not a key itself.
   */
  public static final String ANDROID = "ANDROID";

  /*
   * content View Constants
   */

  public static final String CONTENT_VIEW = "contentView";

  public static final String BOOK_ID = "bookId";

  public static final String BOOK_TYPE = "bookType";

  public static final String BOOK_OPEN = "bookOpen";

  public static final String CHAPTER_TITLE = "chapterTitle";

  public static final String PUBLISHING_STATUS = "publishingStatus";

  /*
   * Turn away context constant
   */

  public static final String TURN_AWAY = "turnAway";

  public static final String SEARCH_KEYWORD = "searchKeyword";

  public static final String LANGUAGE = "language";

  public static final String INSTITUTION_ID = "institutionId";

  public static final String INSTITUTION_TYPE = "institutionType";

  public static final String READER_TYPE = "readerType";

  /**
   * The snake_case spelling matches title_request and item_request below, not the camelCase keys
   * around it.
   */
  public static final String ITEM_INVESTIGATION = "item_investigation";

  /*
   * Page View event constants
   */

  public static final String PAGE_VIEW = "pageView";

  public static final String YEAR_OF_PUBLICATION = "yearOfPublication";

  public static final String MEDIA_FORMATID = "mediaFormatId";

  public static final String CONTENT_SECTION_NAME = "contentSectionName";

  public static final String CHAPTER_COUNT = "chapterCount";

  public static final String PAGE_NUMBER = "pageNumber";

  public static final String PAGE_DISPLAY_NUMBER = "pageDisplayNumber";

  /*
   * Search Event constants
   */

  public static final String TITLE_REQUEST = "title_request";

  public static final String ITEM_REQUEST = "item_request";

  /**
   * The value sectionTitle differs from the related chapterTitle key, so the two are distinct
   * fields.
   */
  public static final String SECTION_TITLE = "sectionTitle";

  /*
   * Referral Event constants
   */

  public static final String REFERRAL = "referral";

  /*
   * Download Completed Event Constants
   */

  public static final String DOWNLOAD_COMPLETED = "bookDownloadComplete";
}
