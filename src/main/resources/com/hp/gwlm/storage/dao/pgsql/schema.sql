-- Schema of the management server's repository (PostgreSQL). Created by PgsqlFactory.startup when
-- gwlm_version is absent. Times are milliseconds; -1 is the time of the default policies and
-- the "none" id of an association. Descriptors are stored as serialised Java objects.
create table if not exists workload (wkld_id bigint not null, config_time bigint not null,
    deleted_time bigint, name varchar(256), data bytea not null);
create index if not exists workload_idx on workload (config_time, wkld_id);
create table if not exists policy (pd_id bigint not null, config_time bigint not null,
    deleted_time bigint, name varchar(256), data bytea not null);
create index if not exists policy_idx on policy (config_time, pd_id);
create table if not exists resource_domain (rd_id bigint not null, config_time bigint not null,
    deleted_time bigint, name varchar(256), deployed boolean, data bytea not null);
create index if not exists resource_domain_idx on resource_domain (config_time, rd_id);
create table if not exists container (cd_id bigint not null, config_time bigint not null,
    data bytea not null);
create index if not exists container_idx on container (config_time, cd_id);
create table if not exists associations (wkld_id bigint not null, rd_id bigint not null,
    cd_id bigint not null, pd_id bigint not null, config_time bigint not null);
create index if not exists associations_idx on associations (config_time, wkld_id);
create table if not exists workload_user (wkld_id bigint not null, config_time bigint not null,
    user_name varchar(256));
create table if not exists workload_app (wkld_id bigint not null, config_time bigint not null,
    seq int not null, data bytea not null);
create table if not exists application (app_id bigserial primary key, path varchar(1024),
    data bytea not null);
create table if not exists data_sample (wkld_id bigint not null, rd_id bigint not null,
    cd_id bigint not null, pd_id bigint not null, start_time bigint not null,
    end_time bigint not null, data bytea not null);
create index if not exists data_sample_idx on data_sample (wkld_id, rd_id, end_time);
create sequence if not exists wkld_id_seq;
create sequence if not exists pd_id_seq;
create sequence if not exists cd_id_seq;
create sequence if not exists rd_id_seq;
create table if not exists gwlm_version (version varchar(16) not null);
