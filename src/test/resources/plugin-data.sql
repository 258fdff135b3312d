insert into ofuser values ('alice', '王丽'), ('bob', '李博'), ('carol', '张卡');
insert into ofaddressbooks (name, companyname, departmentname, tell, phonetell, email, username)
	values ('Dan', 'Acme', 'Sales', '010', '139', 'dan@example.com', 'alice');
insert into ofcentertoenterpriseaccount values ('alice', 'alice.erp', 'secret');
insert into ofdepartment values ('d1', null, 'Sales'), ('d2', 'd1', 'East Sales'), ('d3', null, 'R&D');
insert into ofdepartmentperson values
	('alice', null, '王丽', 'alice@example.com', null, 'Acme'),
	('bob', 'd1', '李博', 'bob@example.com', '123456', 'Acme'),
	('carol', 'd2', '张卡', null, null, 'Acme');
insert into person values ('p1', '王丽'), ('p2', '李博');
insert into user_login values ('alice', 'p1'), ('bob', 'p2');
insert into set_reply_person_content values ('r1', 'p1', 'N'), ('r2', 'p2', 'Y');
