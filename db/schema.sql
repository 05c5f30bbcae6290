-- Event database schema: the per-event SQLite file <pid>.sqlite that the app downloads
-- (api.php?method=db_content) and reads. Every table and column the code reads, in plain
-- SQLite DDL. Types follow how the code uses each column; datetimes are TEXT
-- 'YYYY-MM-DD HH:MM:SS' (compared as strings and fed to strftime).
-- A file is valid for the app only if "SELECT serial FROM info" succeeds.

CREATE TABLE info (
	serial INTEGER PRIMARY KEY,
	db_version INTEGER
);

CREATE TABLE info_auth (
	serial INTEGER PRIMARY KEY,
	facebook_key TEXT,
	facebook_secret TEXT,
	twitter_key_android TEXT,
	twitter_secret_android TEXT,
	gowalla_key TEXT,
	gowalla_secret TEXT,
	google_key TEXT,
	facebook_app_id TEXT
);

-- Settings key/value table (R.string.settings_db_table and settings_db_field_*).
CREATE TABLE config (
	key TEXT PRIMARY KEY,
	value TEXT,
	default_value TEXT
);

-- Bitmap key/value table (R.string.resource_db_table and resource_db_field_*).
CREATE TABLE resources (
	key TEXT PRIMARY KEY,
	value BLOB,
	default_value BLOB
);

-- type: color, dimen, font_spec, font, image, size; value: hex colour without '#', or an http URL
CREATE TABLE theme (
	name TEXT,
	type TEXT,
	value TEXT,
	os TEXT,
	requirement TEXT
);

-- options: JSON (home_url, navigation_page_ref, bundle_filename)
CREATE TABLE navigation (
	serial INTEGER PRIMARY KEY,
	title TEXT,
	icon TEXT,
	classname TEXT,
	options TEXT,
	sort_order INTEGER,
	device TEXT,
	navigation_section_ref INTEGER
);

CREATE TABLE navigation_section (
	serial INTEGER PRIMARY KEY,
	name TEXT,
	sort_order INTEGER,
	device TEXT
);

CREATE TABLE event (
	serial INTEGER PRIMARY KEY,
	name TEXT,
	subtitle TEXT,
	time_start TEXT,
	time_stop TEXT,
	time_display TEXT,
	event_type INTEGER,
	venue INTEGER,
	venue_main_ref INTEGER,
	event_ref INTEGER,
	group_event TEXT,
	event_category_ref INTEGER,
	top_filter_ref INTEGER,
	feedback_set_ref INTEGER,
	show_whatson INTEGER,
	display_style INTEGER,
	picture_url TEXT,
	picture_big_url TEXT,
	description TEXT,
	documents TEXT,
	price REAL,
	tickets_url TEXT,
	hashtag TEXT,
	search TEXT,
	related_events TEXT,
	original_serial TEXT,
	access_restriction TEXT,
	access_effect TEXT,
	registration_requirement TEXT,
	tbl_header_type TEXT,
	detail_header_background_color TEXT,
	discover_size INTEGER,
	website_link TEXT,
	youtube_link TEXT,
	twitter_link TEXT,
	facebook_link TEXT,
	tba TEXT
);

-- The "Index": speakers, exhibitors, tracks...
CREATE TABLE event_type (
	serial INTEGER PRIMARY KEY,
	name TEXT,
	name_index TEXT,
	name_last TEXT,
	subtitle TEXT,
	description TEXT,
	picture_url TEXT,
	picture_big_url TEXT,
	top_filter_ref INTEGER,
	sort_order INTEGER,
	address TEXT,
	phone TEXT,
	hashtag TEXT,
	search TEXT,
	event_type_category_ref INTEGER,
	venue_ref INTEGER,
	original_serial TEXT,
	film_status_board_url TEXT,
	tbl_header_type TEXT,
	detail_header_background_color TEXT,
	discover_size INTEGER,
	email TEXT,
	contact_email TEXT,
	website_link TEXT,
	youtube_link TEXT,
	facebook_link TEXT,
	music_link TEXT,
	itunes_link TEXT,
	googleplay_link TEXT,
	twitter_link TEXT
);

CREATE TABLE event_event_type_links (
	event INTEGER,
	event_type INTEGER,
	entity_ref INTEGER
);

CREATE TABLE entity (
	serial INTEGER PRIMARY KEY,
	name TEXT
);

CREATE TABLE event_type_event_type_links (
	event_type_parent INTEGER,
	event_type_child INTEGER
);

CREATE TABLE event_type_category (
	serial INTEGER PRIMARY KEY,
	name TEXT,
	picture_url TEXT,
	sort_order INTEGER,
	parent_ref INTEGER,
	top_filter_ref INTEGER,
	section TEXT
);

CREATE TABLE event_type_event_type_category_links (
	serial INTEGER PRIMARY KEY,
	event_type INTEGER,
	event_type_category INTEGER,
	group_name TEXT
);

CREATE TABLE event_categories_types_link (
	event_type INTEGER,
	event_category INTEGER
);

CREATE TABLE event_category (
	serial INTEGER PRIMARY KEY,
	name TEXT,
	picture_url TEXT,
	sort_order INTEGER,
	parent_ref INTEGER,
	top_filter_ref INTEGER,
	background_color TEXT,
	text_color TEXT
);

CREATE TABLE event_event_category_links (
	event INTEGER,
	event_category INTEGER
);

CREATE TABLE event_event_links (
	event_parent INTEGER,
	event_child INTEGER
);

CREATE TABLE venue (
	serial INTEGER PRIMARY KEY,
	name TEXT,
	title TEXT,
	subtitle TEXT,
	description TEXT,
	phone TEXT,
	address_street TEXT,
	address_city TEXT,
	address_province TEXT,
	address_country TEXT,
	address_zip TEXT,
	gps_lat REAL,
	gps_long REAL,
	picture_url TEXT,
	picture_big_url TEXT,
	pin_picture_url TEXT,
	venue_category_ref INTEGER,
	top_filter_venue_ref INTEGER,
	top_filter_ref INTEGER,
	parent_ref INTEGER,
	is_floorplan INTEGER,
	overlay_map_ref INTEGER,
	min_zoom REAL,
	max_zoom REAL,
	facebook_places_id TEXT,
	foursquare_id TEXT,
	website_link TEXT,
	web_link TEXT,
	search TEXT
);

CREATE TABLE venue_category (
	serial INTEGER PRIMARY KEY,
	name TEXT,
	picture_url TEXT,
	pin_picture_url TEXT,
	sort_order INTEGER,
	parent_ref INTEGER,
	top_filter_ref INTEGER
);

CREATE TABLE venue_map_region_links (
	venue INTEGER,
	map_region INTEGER
);

CREATE TABLE venue_related_venue_links (
	venue INTEGER,
	related_venue INTEGER
);

CREATE TABLE overlay_map (
	serial INTEGER PRIMARY KEY,
	tiles_url TEXT
);

CREATE TABLE map_region (
	serial INTEGER PRIMARY KEY,
	name TEXT,
	subtitle TEXT,
	tiles_url TEXT,
	gps_lat REAL,
	gps_long REAL,
	zoom_level INTEGER,
	show_main_map INTEGER,
	min_zoom INTEGER,
	max_zoom INTEGER,
	sort_order INTEGER,
	ocean_map TEXT
);

CREATE TABLE sponsor (
	serial INTEGER PRIMARY KEY,
	title TEXT,
	logo_url TEXT,
	visit_url TEXT
);

CREATE TABLE sponsor_event_links (
	sponsor INTEGER,
	event INTEGER
);

CREATE TABLE sponsor_venue_links (
	sponsor INTEGER,
	venue INTEGER
);

-- ad_type: banner, advertising, countdown
CREATE TABLE advertising_banners (
	serial INTEGER PRIMARY KEY,
	ad_type TEXT,
	text TEXT,
	sponsor TEXT,
	link_url TEXT,
	time_start TEXT,
	time_stop TEXT,
	countdown_endtime TEXT,
	gps_lat REAL,
	gps_long REAL,
	picture BLOB,
	picture_url TEXT
);

CREATE TABLE action_links (
	serial INTEGER PRIMARY KEY,
	title TEXT,
	picture_url_android TEXT,
	action_type TEXT,
	action_value TEXT,
	action_sections_ref INTEGER,
	parent_ref INTEGER,
	navigation_page_ref INTEGER,
	sort_order INTEGER
);

CREATE TABLE action_sections (
	serial INTEGER PRIMARY KEY,
	name TEXT,
	sort_order INTEGER
);

CREATE TABLE feedback_set (
	set_id INTEGER,
	feedback_question_ref INTEGER
);

CREATE TABLE feedback_question (
	serial INTEGER PRIMARY KEY,
	title TEXT,
	type TEXT,
	options TEXT,
	hint TEXT
);

CREATE TABLE top_filter (
	serial INTEGER PRIMARY KEY,
	name TEXT
);
