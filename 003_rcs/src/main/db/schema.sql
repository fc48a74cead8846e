-- The RCS schema on PostgreSQL (setup-db.sh loads it after the Oracle compatibility functions of
-- stubs/src/main/resources/com/edb/oracle-compat.sql). Loading it drops and recreates the schemas
-- rcs and tstvdb, so all data is reset.
-- Tables: one per mapped entity (hbm.xml under resources/com/sysavio/tstv/rcs/model; the twins
-- program/incoming_program, schedule/incoming_schedule, series/incoming_series,
-- cast_credits/incoming_cast_credits keep the same column order, as the code copies rows with
-- select *), plus the work tables the native SQL names. No foreign keys: the EPG loading writes
-- related rows through separate sessions, and the native SQL deletes in its own order.
-- Column types: 0/1 flags are integer (Hibernate numeric_boolean), date-times timestamptz,
-- schedule.series_link xml (read with xpath()).

drop schema if exists rcs cascade;
drop schema if exists tstvdb cascade;
create schema rcs;
set search_path = rcs, public;

-- id generators of the mappings; cast_credits, program_generic and schedule_generic ids are
-- shared with their incoming_ twins, whose rows are copied with their ids

create sequence adi_xml_site_seq;
create sequence alarm_activitylog_seq;
create sequence cast_credits_seq;
create sequence contract_document_seq;
create sequence contract_seq;
create sequence copyright_holder_seq;
create sequence entity_mapping_seq;
create sequence incoming_schedule_seq;
create sequence maintenance_window_seq;
create sequence playback_window_restrictions_seq;
create sequence program_generic_seq;
create sequence rec_rules_auto_approve_field_seq;
create sequence rec_rules_trial_use_fields_seq;
create sequence rec_trial_use_fields_seq;
create sequence recording_log_seq;
create sequence recording_queue_seq;
create sequence recording_rules_seq;
create sequence recording_seq;
create sequence right_seq;
create sequence right_trial_use_fields_seq;
create sequence rm_seq;
create sequence rtc_pool_seq;
create sequence rtc_seq;
create sequence schedule_generic_seq;
create sequence schedule_seq;

-- tables of the mapped entities

create table alarm_activitylog (
    id bigint not null,
    type smallint,
    severity smallint,
    component varchar,
    description varchar,
    created_by varchar,
    create_date timestamptz,
    updated_by varchar,
    update_date timestamptz,
    event_name varchar,
    error_code integer,
    acknowledged integer default 0 not null,
    parent_id bigint,
    primary key (id)
);

create table adi_xml_site (
    adi_xml_site_id bigint not null,
    rm_id bigint,
    name varchar,
    url varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (adi_xml_site_id)
);

create table cast_credits (
    cast_credits_id bigint not null,
    program_id varchar,
    first_name varchar,
    last_name varchar,
    description varchar,
    type varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (cast_credits_id)
);

create table incoming_cast_credits (
    cast_credits_id bigint not null,
    program_id varchar,
    first_name varchar,
    last_name varchar,
    description varchar,
    type varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (cast_credits_id)
);

create table config_setting (
    key varchar not null,
    value varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (key)
);

create table contract (
    contract_id bigint not null,
    title varchar,
    status integer,
    effective_date timestamptz,
    expiry_date timestamptz,
    copyright_holder_id bigint,
    notes varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (contract_id)
);

create table contract_document (
    contract_document_id bigint not null,
    contract_id bigint,
    contract_file_name varchar,
    contract_file bytea,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (contract_document_id)
);

create table copyright_holder (
    copyright_holder_id bigint not null,
    name varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (copyright_holder_id)
);

create table entity_mapping (
    mapping_id bigint not null,
    name varchar,
    table_name varchar,
    column_name varchar,
    type integer,
    generic_name varchar,
    asset_type integer,
    primary key (mapping_id)
);

create table error_code (
    error_code integer not null,
    description varchar,
    primary key (error_code)
);

create table headend (
    headend_id varchar not null,
    community_name varchar,
    county_name varchar,
    county_size varchar,
    st_county_code varchar,
    state varchar,
    zipcode varchar,
    dma_code varchar,
    dma_name varchar,
    mso_code numeric,
    dma_rank varchar,
    headend_name varchar,
    headend_location varchar,
    mso_name varchar,
    time_zone varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (headend_id)
);

create table lineup (
    lineup_id bigint not null,
    headend_id varchar not null,
    station_id varchar not null,
    device varchar,
    tms_channel varchar,
    service_tier varchar,
    effective_date timestamptz,
    expiration_date timestamptz,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (lineup_id, headend_id, station_id)
);

create table login_attempts (
    user_name varchar not null,
    attempts integer,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (user_name)
);

create table maintenance_window (
    maintenance_window_id bigint not null,
    rm_id bigint,
    start_time timestamptz,
    end_time timestamptz,
    duration bigint,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (maintenance_window_id)
);

create table metadata_config (
    id varchar not null,
    name varchar not null,
    type varchar not null,
    primary key (id, name, type)
);

create table playback_window_restrictions (
    restriction_id bigint not null,
    recording_id bigint,
    right_id bigint,
    rule_id bigint,
    start_time numeric,
    duration numeric,
    restrictions varchar,
    type varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (restriction_id)
);

create table program (
    program_id varchar not null,
    language varchar,
    title varchar,
    reduced_title1 varchar,
    reduced_title2 varchar,
    reduced_title3 varchar,
    reduced_title4 varchar,
    alt_title varchar,
    reduced_description1 varchar,
    reduced_description2 varchar,
    reduced_description3 varchar,
    reduced_description4 varchar,
    advisory_desc1 varchar,
    advisory_desc2 varchar,
    advisory_desc3 varchar,
    advisory_desc4 varchar,
    advisory_desc5 varchar,
    advisory_desc6 varchar,
    genre_desc1 varchar,
    genre_desc2 varchar,
    genre_desc3 varchar,
    genre_desc4 varchar,
    genre_desc5 varchar,
    genre_desc6 varchar,
    description1 varchar,
    description2 varchar,
    year_program varchar,
    mpaa_rating varchar,
    star_rating varchar,
    run_time varchar,
    color_code varchar,
    program_language varchar,
    country_of_origin varchar,
    made_for_tv varchar,
    source_type varchar,
    show_type varchar,
    holiday varchar,
    syndicate_episode_num varchar,
    alt_syndicate_epi_num varchar,
    episode_title varchar,
    net_syn_source varchar,
    net_syn_type varchar,
    org_studio varchar,
    game_datetime timestamptz,
    game_timezone varchar,
    org_air_date timestamptz,
    unique_id varchar,
    user_data1 varchar,
    user_data2 varchar,
    user_data3 varchar,
    user_data4 varchar,
    user_data5 varchar,
    user_data6 varchar,
    user_data7 varchar,
    user_data8 varchar,
    user_data9 varchar,
    user_data10 varchar,
    user_data11 varchar,
    user_data12 varchar,
    user_data13 varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (program_id)
);

create table incoming_program (
    program_id varchar not null,
    language varchar,
    title varchar,
    reduced_title1 varchar,
    reduced_title2 varchar,
    reduced_title3 varchar,
    reduced_title4 varchar,
    alt_title varchar,
    reduced_description1 varchar,
    reduced_description2 varchar,
    reduced_description3 varchar,
    reduced_description4 varchar,
    advisory_desc1 varchar,
    advisory_desc2 varchar,
    advisory_desc3 varchar,
    advisory_desc4 varchar,
    advisory_desc5 varchar,
    advisory_desc6 varchar,
    genre_desc1 varchar,
    genre_desc2 varchar,
    genre_desc3 varchar,
    genre_desc4 varchar,
    genre_desc5 varchar,
    genre_desc6 varchar,
    description1 varchar,
    description2 varchar,
    year_program varchar,
    mpaa_rating varchar,
    star_rating varchar,
    run_time varchar,
    color_code varchar,
    program_language varchar,
    country_of_origin varchar,
    made_for_tv varchar,
    source_type varchar,
    show_type varchar,
    holiday varchar,
    syndicate_episode_num varchar,
    alt_syndicate_epi_num varchar,
    episode_title varchar,
    net_syn_source varchar,
    net_syn_type varchar,
    org_studio varchar,
    game_datetime timestamptz,
    game_timezone varchar,
    org_air_date timestamptz,
    unique_id varchar,
    user_data1 varchar,
    user_data2 varchar,
    user_data3 varchar,
    user_data4 varchar,
    user_data5 varchar,
    user_data6 varchar,
    user_data7 varchar,
    user_data8 varchar,
    user_data9 varchar,
    user_data10 varchar,
    user_data11 varchar,
    user_data12 varchar,
    user_data13 varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (program_id)
);

create table program_generic (
    program_generic_id bigint not null,
    program_id varchar,
    asset_type varchar,
    name varchar,
    value varchar,
    mapping_id bigint,
    primary key (program_generic_id)
);

create table incoming_program_generic (
    program_generic_id bigint not null,
    program_id varchar,
    asset_type varchar,
    name varchar,
    value varchar,
    primary key (program_generic_id)
);

create table rec_rules_auto_approve_field (
    auto_approve_field_id bigint not null,
    rule_id bigint,
    mapping_id bigint,
    compare_operator varchar,
    value varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (auto_approve_field_id)
);

create table rec_rules_rm_map (
    rule_id bigint not null,
    rm_id bigint not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (rule_id, rm_id)
);

create table rec_rules_excluded_rm_map (
    rule_id bigint not null,
    rm_id bigint not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (rule_id, rm_id)
);

create table rec_rules_program_map (
    rule_id bigint not null,
    program_id varchar not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (rule_id, program_id)
);

create table rec_rules_series_map (
    rule_id bigint not null,
    series_id varchar not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (rule_id, series_id)
);

create table rec_rules_station_map (
    rule_id bigint not null,
    station_id varchar not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (rule_id, station_id)
);

create table right_rm_map (
    right_id bigint not null,
    rm_id bigint not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (right_id, rm_id)
);

create table right_excluded_rm_map (
    right_id bigint not null,
    rm_id bigint not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (right_id, rm_id)
);

create table right_program_map (
    right_id bigint not null,
    program_id varchar not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (right_id, program_id)
);

create table right_series_map (
    right_id bigint not null,
    series_id varchar not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (right_id, series_id)
);

create table right_station_map (
    right_id bigint not null,
    station_id varchar not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (right_id, station_id)
);

create table rec_rules_trial_use_fields (
    trial_use_field_id bigint not null,
    rule_id bigint,
    asset_type integer,
    name varchar,
    value_type integer,
    value varchar,
    description varchar,
    mapping_id bigint,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (trial_use_field_id)
);

create table rec_trial_use_fields (
    trial_use_field_id bigint not null,
    recording_id bigint,
    asset_type integer,
    name varchar,
    value_type integer,
    value varchar,
    description varchar,
    mapping_id bigint,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (trial_use_field_id)
);

create table right_trial_use_fields (
    trial_use_field_id bigint not null,
    right_id bigint,
    asset_type integer,
    name varchar,
    value_type integer,
    value varchar,
    description varchar,
    mapping_id bigint,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (trial_use_field_id)
);

create table recordable_rights_map (
    schedule_id bigint not null,
    right_id bigint not null,
    rm_id bigint not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (schedule_id, right_id, rm_id)
);

create table recordable_rights_match (
    schedule_id bigint not null,
    right_id bigint not null,
    rm_id bigint not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (schedule_id, right_id, rm_id)
);

create table recording (
    recording_id bigint not null,
    schedule_id bigint,
    pool_id bigint,
    right_id bigint,
    priority smallint,
    offset_start_time numeric,
    offset_end_time numeric,
    recording_mode varchar,
    program_title varchar,
    program_description varchar,
    status integer,
    status_code integer,
    approval_type varchar,
    warning integer,
    licence_start_date timestamptz,
    license_end_date timestamptz,
    adjusted_start_time timestamptz,
    adjusted_end_time timestamptz,
    asset_id varchar,
    title_asset_id varchar,
    movie_asset_id varchar,
    poster_asset_id varchar,
    poster_description varchar,
    poster_image_name varchar,
    content_url varchar,
    provider_qa_contact varchar,
    catalog_entry integer,
    billing_id varchar,
    mpaa_rating varchar,
    tv_rating varchar,
    provider_id varchar,
    provider_name varchar,
    product varchar,
    category varchar,
    audio_type varchar,
    max_copies integer,
    preview_period integer,
    redundancy_count integer,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (recording_id)
);

create table recording_log (
    recording_log_id bigint not null,
    recording_id bigint,
    log_message varchar,
    sub_component_status integer,
    sub_component_type varchar,
    sub_component_id bigint,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (recording_log_id)
);

create table recording_queue (
    recording_queue_id bigint not null,
    state smallint,
    recording_id bigint,
    pool_id bigint,
    rm_id bigint,
    request_type smallint,
    rm_name varchar,
    rm_ip_address varchar,
    rm_port bigint,
    rm_url varchar,
    headend_name varchar,
    contract_id bigint,
    offset_start_time numeric,
    offset_end_time numeric,
    recording_mode varchar,
    priority smallint,
    program_title varchar,
    program_description varchar,
    package_asset_id varchar,
    title_asset_id varchar,
    movie_asset_id varchar,
    poster_asset_id varchar,
    poster_description varchar,
    poster_image_name varchar,
    licence_start_date timestamptz,
    license_end_date timestamptz,
    schedule_id bigint,
    schedule_start_time timestamptz,
    schedule_end_time timestamptz,
    schedule_duration bigint,
    station_id varchar,
    station_offset bigint,
    program_id varchar,
    episode_title varchar,
    year_program varchar,
    hd_tv varchar,
    cc varchar,
    repeat varchar,
    advisories varchar,
    rti_start_time numeric,
    rti_duration numeric,
    rti_restrictions varchar,
    vod_start_time numeric,
    vod_duration numeric,
    vod_restrictions varchar,
    qc_start_time numeric,
    qc_duration numeric,
    qc_restrictions varchar,
    provider_qa_contact varchar,
    catalog_entry integer,
    billing_id varchar,
    mpaa_rating varchar,
    tv_rating varchar,
    provider_id varchar,
    provider_name varchar,
    product varchar,
    category varchar,
    audio_type varchar,
    max_copies integer,
    preview_period integer,
    redundancy_count integer,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (recording_queue_id)
);

create table recording_rec_rules_map (
    recording_id bigint not null,
    rule_id bigint not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (recording_id, rule_id)
);

create table recording_rules (
    rule_id bigint not null,
    name varchar,
    state integer,
    start_date timestamptz,
    end_date timestamptz,
    start_time varchar,
    end_time varchar,
    day_of_week varchar,
    auto_approve integer,
    repeat varchar,
    hd varchar,
    live varchar,
    dynamic_expression varchar,
    offset_start_time numeric,
    offset_end_time numeric,
    priority smallint,
    attach_poster integer,
    poster_description varchar,
    poster_image_name varchar,
    provider_qa_contact varchar,
    catalog_entry integer,
    billing_id varchar,
    mpaa_rating varchar,
    tv_rating varchar,
    provider_id varchar,
    provider_name varchar,
    product varchar,
    category varchar,
    audio_type varchar,
    max_copies integer,
    preview_period integer,
    redundancy_count integer,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (rule_id)
);

create table right_ (
    right_id bigint not null,
    name varchar,
    state integer,
    contract_id bigint,
    start_date timestamptz,
    end_date timestamptz,
    start_time varchar,
    end_time varchar,
    day_of_week varchar,
    auto_approve integer,
    repeat varchar,
    hd varchar,
    live varchar,
    dynamic_expression varchar,
    offset_start_time numeric,
    offset_end_time numeric,
    priority smallint,
    recording_mode varchar,
    license_relative_start bigint,
    license_relative_duration bigint,
    provider_qa_contact varchar,
    catalog_entry integer,
    billing_id varchar,
    mpaa_rating varchar,
    tv_rating varchar,
    provider_id varchar,
    provider_name varchar,
    product varchar,
    category varchar,
    audio_type varchar,
    max_copies integer,
    preview_period integer,
    redundancy_count integer,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (right_id)
);

create table rm (
    rm_id bigint not null,
    name varchar,
    headend_id varchar,
    parent_rm_id bigint,
    ip_address varchar,
    port bigint,
    back_office_ip_address varchar,
    back_office_port integer,
    export_attempts smallint,
    export_attempts_interval integer,
    pre_provisioning_interval integer,
    start_blackout integer,
    stop_blackout integer,
    operational_state integer,
    requested_state integer,
    is_deleted integer default 0,
    sent_to_rm integer default 0,   -- the RM took its configuration (Rm.sentToRm)
    stop_supported integer default 1,
    packager_url varchar,
    rm_type varchar,
    version varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (rm_id)
);

create table rm_lineup (
    rm_id bigint not null,
    headend_id varchar not null,
    station_id varchar not null,
    lineup_id bigint,
    off_set bigint,
    channel_number bigint,
    multicast_ip_address varchar,
    multicast_port integer,
    sd_min_bitrate bigint,
    sd_max_bitrate bigint,
    hd_min_bitrate bigint,
    hd_max_bitrate bigint,
    location varchar,
    media_type varchar,
    manifest_name varchar,
    publish_point varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    sent_to_rm integer default 0,   -- the RM took this channel (RmLineup.sentToRm)
    primary key (rm_id, headend_id, station_id)
);

create table rtc (
    rtc_id bigint not null,
    pool_id bigint,
    name varchar,
    ip_address varchar,
    port varchar,
    service_name varchar,
    capacity integer,
    requested_state integer,
    domain varchar,
    user_id varchar,
    encrypted_password varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (rtc_id)
);

create table rtc_pool (
    pool_id bigint not null,
    rm_id bigint,
    name varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (pool_id)
);

create table schedule (
    schedule_id bigint not null default nextval('schedule_seq'),
    station_id varchar,
    program_id varchar,
    start_time timestamptz,
    end_time timestamptz,
    series_id varchar,
    schedule_language varchar,
    duration bigint,
    tv_rating varchar,
    hd_tv varchar,
    recordable integer default 0,
    part_number bigint,
    no_of_parts bigint,
    cc varchar,
    stereo varchar,
    live_tape_delay varchar,
    subtitled varchar,
    premiere_finale varchar,
    joined_in_progress varchar,
    cable_in_classroom varchar,
    sap varchar,
    sex_rating varchar,
    violence_rating varchar,
    language_rating varchar,
    dialog_rating varchar,
    fv_rating varchar,
    enhanced varchar,
    three_d varchar,
    letterbox varchar,
    dvs varchar,
    repeat varchar,
    day_of_week varchar,
    blackout varchar,
    dolby varchar,
    request_record varchar,
    user_data1 varchar,
    user_data2 varchar,
    user_data3 varchar,
    user_data4 varchar,
    user_data5 varchar,
    user_data6 varchar,
    user_data7 varchar,
    user_data8 varchar,
    user_data9 varchar,
    user_data10 varchar,
    user_data11 varchar,
    series_link xml,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (schedule_id)
);

create table incoming_schedule (
    schedule_id bigint not null,
    station_id varchar,
    program_id varchar,
    start_time timestamptz,
    end_time timestamptz,
    series_id varchar,
    schedule_language varchar,
    duration bigint,
    tv_rating varchar,
    hd_tv varchar,
    recordable integer,
    part_number bigint,
    no_of_parts bigint,
    cc varchar,
    stereo varchar,
    live_tape_delay varchar,
    subtitled varchar,
    premiere_finale varchar,
    joined_in_progress varchar,
    cable_in_classroom varchar,
    sap varchar,
    sex_rating varchar,
    violence_rating varchar,
    language_rating varchar,
    dialog_rating varchar,
    fv_rating varchar,
    enhanced varchar,
    three_d varchar,
    letterbox varchar,
    dvs varchar,
    repeat varchar,
    day_of_week varchar,
    blackout varchar,
    dolby varchar,
    request_record varchar,
    user_data1 varchar,
    user_data2 varchar,
    user_data3 varchar,
    user_data4 varchar,
    user_data5 varchar,
    user_data6 varchar,
    user_data7 varchar,
    user_data8 varchar,
    user_data9 varchar,
    user_data10 varchar,
    user_data11 varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (schedule_id)
);

create table schedule_generic (
    schedule_generic_id bigint not null,
    schedule_id bigint,
    asset_type varchar,
    name varchar,
    value varchar,
    mapping_id bigint,
    primary key (schedule_generic_id)
);

create table incoming_schedule_generic (
    schedule_generic_id bigint not null,
    schedule_id bigint,
    asset_type varchar,
    name varchar,
    value varchar,
    primary key (schedule_generic_id)
);

create table series (
    series_id varchar not null,
    title varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (series_id)
);

create table incoming_series (
    series_id varchar not null,
    title varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (series_id)
);

create table series_program_map (
    series_id varchar not null,
    program_id varchar not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (series_id, program_id)
);

create table station (
    station_id varchar not null,
    station_name varchar,
    call_sign varchar,
    affiliation varchar,
    fcc_channel_num varchar,
    station_locked varchar,
    time_zone varchar,
    city varchar,
    state varchar,
    zipcode varchar,
    country varchar,
    dma_name varchar,
    dma_number varchar,
    user_data1 varchar,
    user_data2 varchar,
    user_data3 varchar,
    user_data4 varchar,
    user_data5 varchar,
    user_data6 varchar,
    user_data7 varchar,
    user_data8 varchar,
    user_data9 varchar,
    user_data10 varchar,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (station_id)
);

create table still_image_repository (
    image_name varchar not null,
    file_name varchar,
    aspect_ratio varchar,
    file_size bigint,
    check_sum varchar,
    image bytea,
    thumbnail bytea,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    primary key (image_name)
);

create table still_image_rm_sync (
    image_name varchar not null,
    rm_id bigint not null,
    created_by varchar,
    updated_by varchar,
    create_date timestamptz,
    update_date timestamptz,
    check_sum varchar,
    primary key (image_name, rm_id)
);

create table user_ext (
    userid bigint not null,
    user_name varchar,          -- login name in the container's realm
    all_rm_access integer,
    primary key (userid),
    unique (user_name)
);
-- the administrator account that the Tomcat realm ships
insert into user_ext (userid, user_name, all_rm_access) values (1, 'admin', 1);

create table user_rm_map (
    userid bigint not null,
    rm_id bigint not null,
    primary key (userid, rm_id)
);

-- work tables of the native SQL (rights and rules processing)
create table auto_approved_recordable_rights_map (
    right_id bigint,
    rm_id bigint,
    schedule_id bigint,
    rule_id bigint
);

create table auto_approved_recording (
    recording_id bigint
);

create table invalid_recordable_rights_map (
    right_id bigint,
    schedule_id bigint,
    rm_id bigint
);


-- Schedules that an active recording rule could record: the recordables (recordable_rights_map)
-- of active rights under active contracts, on recordable schedules, whose RM, station, program
-- and series the rule's mappings allow (no mapping of a kind allows all) within the rule's dates,
-- with no recording other than a deleted one (status 1) on the RM's pool.
create view rec_rules_view as
select distinct
    s.schedule_id,
    s.start_time as schedule_start_time,
    s.end_time as schedule_end_time,
    p.title as program_title,
    c.title as contract_title,
    st.call_sign as station_call_sign,
    rm.headend_id,
    rm.rm_id,
    rr.rule_id,
    pool.pool_id
from recordable_rights_map rrm
    join right_ r on (r.right_id = rrm.right_id and r.state = 1)
    join contract c on (c.contract_id = r.contract_id and c.status = 1)
    join schedule s on (s.schedule_id = rrm.schedule_id and s.recordable = 1)
    join program p on (p.program_id = s.program_id)
    join station st on (st.station_id = s.station_id)
    join rm on (rm.rm_id = rrm.rm_id)
    join rtc_pool pool on (pool.rm_id = rm.rm_id)
    join recording_rules rr on (rr.state = 1)
where (not exists (select 1 from rec_rules_rm_map m where m.rule_id = rr.rule_id)
        or exists (select 1 from rec_rules_rm_map m where m.rule_id = rr.rule_id and m.rm_id = rm.rm_id))
    and not exists (select 1 from rec_rules_excluded_rm_map m where m.rule_id = rr.rule_id and m.rm_id = rm.rm_id)
    and (not exists (select 1 from rec_rules_station_map m where m.rule_id = rr.rule_id)
        or exists (select 1 from rec_rules_station_map m where m.rule_id = rr.rule_id and m.station_id = s.station_id))
    and (not exists (select 1 from rec_rules_program_map m where m.rule_id = rr.rule_id)
        or exists (select 1 from rec_rules_program_map m where m.rule_id = rr.rule_id and m.program_id = s.program_id))
    and (not exists (select 1 from rec_rules_series_map m where m.rule_id = rr.rule_id)
        or exists (select 1 from rec_rules_series_map m where m.rule_id = rr.rule_id and m.series_id = s.series_id))
    and (rr.start_date is null or s.start_time >= rr.start_date)
    and (rr.end_date is null or s.end_time <= rr.end_date)
    and not exists (select 1 from recording rec
                    where rec.schedule_id = s.schedule_id and rec.pool_id = pool.pool_id and rec.status <> 1);


-- Package procedure tstvdb.killhangingresourcelocksession (the code calls
-- sys.tstvdb.killhangingresourcelocksession(); the stand-in driver drops the owner "sys"): ends
-- the other sessions of this database and role that are idle in a transaction while holding a
-- table lock in exclusive mode or an advisory lock, i.e. resource locks left by a dead client.
create schema tstvdb;
create procedure tstvdb.killhangingresourcelocksession()
language plpgsql as $$
begin
    perform pg_terminate_backend(a.pid)
    from pg_stat_activity a
    where a.datname = current_database()
        and a.usename = current_user
        and a.pid <> pg_backend_pid()
        and a.state in ('idle in transaction', 'idle in transaction (aborted)')
        and exists (select 1 from pg_locks l
                    where l.pid = a.pid and l.granted
                        and (l.locktype = 'advisory'
                            or (l.locktype = 'relation' and l.mode in ('ExclusiveLock', 'AccessExclusiveLock'))));
end
$$;


-- seed rows read at startup and by the jobs
insert into config_setting (key, value, created_by, updated_by, create_date, update_date) values
    ('rcsOperationalState', '1', 'System', 'System', current_timestamp, current_timestamp),
    ('version', '1.0', 'System', 'System', current_timestamp, current_timestamp),
    ('MOVIE_ASSET_ID_GEN_LOGIC_KEY', 'SCHEDULE_ID', 'System', 'System', current_timestamp, current_timestamp),
    ('APPLICATION_TIMEZONE_KEY', 'UTC', 'System', 'System', current_timestamp, current_timestamp),
    ('APPLICATION_DB_SERVER_TIMEZONE_KEY', 'UTC', 'System', 'System', current_timestamp, current_timestamp),
    ('hostname', 'localhost', 'System', 'System', current_timestamp, current_timestamp),
    ('port', '8080', 'System', 'System', current_timestamp, current_timestamp),
    ('LAST_SITE_ID', '', 'System', 'System', current_timestamp, current_timestamp),
    ('RECORDING_CLEANER_THRESHOLD', '120', 'System', 'System', current_timestamp, current_timestamp),
    ('EPG_AUTOCREATE_RECORDING_SPAN', '86400', 'System', 'System', current_timestamp, current_timestamp),
    ('Last_EPG_Completion_Time', '01-01-2000 00:00:00 UTC', 'System', 'System', current_timestamp, current_timestamp),
    ('SCHEDULE.METADATA', '', 'System', 'System', current_timestamp, current_timestamp),
    ('PROGRAM.METADATA', '', 'System', 'System', current_timestamp, current_timestamp),
    ('timeDisplayFormat', '24', 'System', 'System', current_timestamp, current_timestamp),
    ('recordingMode', 'RTI & VOD', 'System', 'System', current_timestamp, current_timestamp),
    ('vodRestriction', '', 'System', 'System', current_timestamp, current_timestamp),
    ('rtiRestriction', '', 'System', 'System', current_timestamp, current_timestamp),
    ('qcRestriction', '', 'System', 'System', current_timestamp, current_timestamp),
    ('vodDays', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('vodHours', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('vodMinutes', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('vodDurationDays', '7', 'System', 'System', current_timestamp, current_timestamp),
    ('vodDurationHours', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('vodDurationMinutes', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('rtiDays', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('rtiHours', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('rtiMinutes', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('rtiDurationDays', '7', 'System', 'System', current_timestamp, current_timestamp),
    ('rtiDurationHours', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('rtiDurationMinutes', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('qcDays', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('qcHours', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('qcMinutes', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('qcDurationDays', '7', 'System', 'System', current_timestamp, current_timestamp),
    ('qcDurationHours', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('qcDurationMinutes', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('billingId', '', 'System', 'System', current_timestamp, current_timestamp),
    ('providerQaContact', '', 'System', 'System', current_timestamp, current_timestamp),
    ('mpaaRating', 'NR', 'System', 'System', current_timestamp, current_timestamp),
    ('tvRating', 'TV-G', 'System', 'System', current_timestamp, current_timestamp),
    ('provider', 'PROVIDER1', 'System', 'System', current_timestamp, current_timestamp),
    ('providerName', 'Default Provider', 'System', 'System', current_timestamp, current_timestamp),
    ('product', 'MOD', 'System', 'System', current_timestamp, current_timestamp),
    ('category', 'General', 'System', 'System', current_timestamp, current_timestamp),
    ('audioType', 'Stereo', 'System', 'System', current_timestamp, current_timestamp),
    ('catalogEntry', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('maxCopies', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('previewPeriod', '0', 'System', 'System', current_timestamp, current_timestamp),
    ('redundancyCount', '1', 'System', 'System', current_timestamp, current_timestamp);

insert into metadata_config (id, name, type) values
    ('PROVIDER1', 'Default Provider', 'Provider'),
    ('MOD', 'MOD', 'Product'),
    ('General', 'General', 'Category'),
    ('TV-Y', 'TV-Y', 'TVRating'),
    ('TV-Y7', 'TV-Y7', 'TVRating'),
    ('TV-G', 'TV-G', 'TVRating'),
    ('TV-PG', 'TV-PG', 'TVRating'),
    ('TV-14', 'TV-14', 'TVRating'),
    ('TV-MA', 'TV-MA', 'TVRating'),
    ('G', 'G', 'MPAARating'),
    ('PG', 'PG', 'MPAARating'),
    ('PG-13', 'PG-13', 'MPAARating'),
    ('R', 'R', 'MPAARating'),
    ('NC-17', 'NC-17', 'MPAARating'),
    ('NR', 'NR', 'MPAARating'),
    ('Stereo', 'Stereo', 'AudioType'),
    ('Dolby Digital', 'Dolby Digital', 'AudioType');

-- the alarm codes the application raises itself
insert into error_code (error_code, description) values
    (1, 'EPG ingest failed'),
    (14, 'Recording rule matches a schedule outside the boundaries of its right'),
    (15, 'Resource lock could not be obtained'),
    (20, 'Auto approval of rights and recording rules failed'),
    (25, 'Still image synchronisation with the RMs was interrupted'),
    (26, 'Still image synchronisation with an RM failed'),
    (101, 'RCS configuration update failed'),
    (1702, 'Maintenance window: unexpected error'),
    (1703, 'Maintenance window: state not changed while an EPG import runs'),
    (2020, 'Contract creation failed'),
    (2021, 'Contract update failed'),
    (2060, 'Recording rule creation failed'),
    (2061, 'Recording rule update failed'),
    (2062, 'Recording rule deletion failed'),
    (2080, 'Quick approval of a recording failed'),
    (2081, 'Stopping a recording failed'),
    (2082, 'Stopping a recording failed'),
    (2083, 'Recording approval failed: channel not in the RM lineup'),
    (3003, 'Still image repository database error'),
    (5000, 'Site switch-over (geo-redundancy) error'),
    (6001, 'RM creation failed'),
    (6002, 'RM update failed'),
    (6003, 'RM deletion failed'),
    (6014, 'RM created on RCS but the RM could not be reached'),
    (6015, 'RM updated on RCS but the RM could not be reached'),
    (6016, 'RM configuration could not be deleted on the RM');

-- work tables of RecordingDao and MetadataConfigDao
create table conflicting_recording (recording_id bigint);
create table temp_recording_status (recording_id bigint, pool_id bigint, rm_id bigint, status integer, status_code integer, warning integer);
create table ha_recording_status (recording_id bigint, rm_id bigint, status integer, status_code integer, warning integer);
create table backend_application_resources (
    language varchar not null,
    resource_key varchar not null,
    resource_value varchar,
    primary key (language, resource_key)
);
