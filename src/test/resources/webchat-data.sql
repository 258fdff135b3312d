insert into person values ('p1', '王丽'), ('p2', '李博');
insert into user_login values ('alice', 'p1'), ('bob', 'p2');
insert into ofonlineserver values ('alice', 'p1');
