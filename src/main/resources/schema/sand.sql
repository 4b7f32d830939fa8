-- Tables of the operation log (log = table) and of the WebSocket messages, PostgreSQL and SQLite
create table if not exists sand_log (
    id varchar(32) primary key,
    application_code varchar(64),
    business_name varchar(255),
    operation_date timestamp,
    operator varchar(255),
    content text
);
create table if not exists sand_work_message (
    id varchar(64) primary key,
    receiver varchar(255) not null,
    message text
);
