-- Stand-in tables of the host XMPP server (ofuser) and of the ERP database it shares (PostgreSQL),
-- with the columns that the code reads.

create table ofuser (
	username varchar(64) primary key,
	name varchar(100)
);

create table person (
	party_id varchar(20) primary key,
	first_name varchar(100)
);

create table user_login (
	user_login_id varchar(255) primary key,
	party_id varchar(20)
);

create table set_reply_person_content (
	reply_id varchar(20) primary key,
	reply_person_id varchar(20),
	is_reply char(1)
);
