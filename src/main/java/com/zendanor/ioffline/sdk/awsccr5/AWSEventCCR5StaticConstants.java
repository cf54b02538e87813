/*
 * Fixed values read by AWSCCR5KinesisRecord: the Cognito pool id, whose part before ':' selects
 * the region, and the Kinesis stream name. Also the tenant, site, version and access values
 * written into every event.
 */
package com.zendanor.ioffline.sdk.awsccr5;

public class AWSEventCCR5StaticConstants {

	public static final String AWSCCR5_COGNITO_ID = "us-east-1:00000000-0000-0000-0000-000000000000";
	public static final String AWSCCR5_KINESIS_STREAM = "insights-realtime-ccr5";
	public static final String AWSCCR5_TENANT_ID = "YOUR_TENANT_ID";
	public static final String AWSCCR5_SITE_ID = "137";
	public static final String ANALYTICS_PREFS = "analytics";
	public static final String AWSCCR5_EVENT_VERSION = "3.0";
	public static final String AWSCCR5_EVENT_ACCESS_TYPE = "controlled";
	public static final String AWSCCR5_EVENT_ACCESS_METHOD = "Regular";
	public static final String BOOK_SHELF = "Shelf";
}
