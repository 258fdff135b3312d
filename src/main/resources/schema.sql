-- The plug-in's and the web chat's tables (PostgreSQL). Readers that use select * rely on the column order.

create table ofaddressbooks (
	addressbooksid serial primary key,
	name varchar(100),
	companyname varchar(100),
	departmentname varchar(100),
	tell varchar(50),
	phonetell varchar(50),
	email varchar(100),
	username varchar(64) not null
);

create table ofcentertoenterpriseaccount (
	user_login_id varchar(255) primary key,
	account varchar(255),
	pwd varchar(255)
);

create table ofchatdata (
	from_username varchar(255) not null,
	to_username varchar(255) not null,
	stanza text,
	primary key (from_username, to_username)
);

create table ofmessagedata (
	from_username varchar(255) not null,
	to_username varchar(255) not null,
	body text,
	chattime timestamp not null
);

create table ofnoticedata (
	from_username varchar(255) primary key,
	stanza text
);

create table ofonlineservicemessage (
	username varchar(255) primary key,
	message text
);

create table ofonlineserver (
	username varchar(255) primary key,
	partyid varchar(20)
);

create table ofdepartment (
	departmentid varchar(64) primary key,
	parentid varchar(64),
	departmentname varchar(100)
);

create table ofdepartmentperson (
	username varchar(64) primary key,
	departmentid varchar(64),
	name varchar(100),
	email varchar(100),
	phone varchar(50),
	companyname varchar(100)
);

create table ofqun (
	qunname varchar(100) primary key,
	description varchar(255)
);

create table ofqunuser (
	qunname varchar(100) not null,
	username varchar(255) not null,
	administrator boolean not null,
	primary key (qunname, username)
);
